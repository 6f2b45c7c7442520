package com.obbebex.ite.model.common.api.exception;

import com.obbebex.ite.common.util.StringHelper;

/**
 * An exception that defines a bug in iTE.
 */
public class BugException extends RuntimeException {

	/**
	 * Serial version UID.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * Both stay null when the exception is built through a message-only constructor.
	 */
	private final Class<?> bugClass;
	private final String methodName;

	/**
	 * Creates a new exception.
	 * 
	 * @param message
	 *            the message
	 * @param bugClass
	 *            the class where the condition was raised
	 * @param methodName
	 *            the method where the condition was raised
	 */
	public BugException(final String message, final Class<?> bugClass, final String methodName) {
		super(generateMessage(message, bugClass, methodName));
		this.bugClass = bugClass;
		this.methodName = methodName;
	}

	/**
	 * Creates a new exception with cause.
	 * 
	 * @param message
	 *            the message
	 * @param cause
	 *            the cause
	 * @param bugClass
	 *            the class where the condition was raised
	 * @param methodName
	 *            the method where the condition was raised
	 */
	public BugException(final String message, final Throwable cause, final Class<?> bugClass, final String methodName) {
		super(generateMessage(message, bugClass, methodName), cause);
		this.bugClass = bugClass;
		this.methodName = methodName;
	}

	/**
	 * Creates a new exception.
	 *
	 * @param message
	 *            the message
	 */
	public BugException(final String message) {
		this(message, null, null);
	}

	/**
	 * Creates a new exception with cause.
	 * 
	 * @param message
	 *            the message
	 * @param cause
	 *            the cause
	 */
	public BugException(final String message, final Throwable cause) {
		this(message, cause, null, null);
	}

	private static String generateMessage(final String message, final Class<?> bugClass, final String methodName) {
		// The location is printed only when both class and method are given; with just one of
		// them, it is left out. With message "x", class Foo and method "bar", the text is
		// "Unexpected condition raised at Foo.bar: x".
		if (bugClass != null && methodName != null) {
			if (message == null) {
				return StringHelper.concat(new String[] { "Unexpected condition raised at ", bugClass.getSimpleName(), ".", methodName, "." });
			}
	
			return StringHelper.concat(new String[] { "Unexpected condition raised at ", bugClass.getSimpleName(), ".", methodName, ": ", message });
			
		} else {
			// A null message leaves only the fixed text, so the word "null" never appears.
			if (message == null) {
				return "Unexpected condition raised.";
			}

			return new StringBuilder("Unexpected condition raised: ").append(message).toString();
		}
	}

	/**
	 * @return the bugClass
	 */
	public Class<?> getBugClass() {
		return bugClass;
	}

	/**
	 * @return the methodName
	 */
	public String getMethodName() {
		return methodName;
	}
}
