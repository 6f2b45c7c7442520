package com.obbebex.ite.model.common.api.exception;

/**
 * <p>Abstract common iTE exception with an error code.</p>
 */
public abstract class IteException extends Exception {

	/**
	 * Serial version UID
	 */
	private static final long serialVersionUID = 1L;
	
	/**
	 * The error code.
	 */
	private final int errorCode;

	/**
	 * Creates a new exception.
	 * 
	 * @param errorCode
	 *			the error code for this condition
	 */
	public IteException(final int errorCode) {
		// No message is set; getMessage returns null and only the code describes the condition.
		super();
		// The code is fixed for the lifetime of the exception; there is no setter.
		this.errorCode = errorCode;
	}
	
	/**
	 * Creates a new exception with cause & error code.
	 * 
	 * @param message
	 *            the error message
	 * @param cause
	 *            the cause
	 * @param errorCode
	 *			  the error code for this condition
	 */
	public IteException(final String message, final Throwable cause, final int errorCode) {
		super(message, cause);
		this.errorCode = errorCode;
	}

	/**
	 * Creates a new exception with just a message and an error code.
	 * 
	 * @param message
	 *            the error message
	 * @param errorCode
	 *			  the error code for this condition
	 */
	public IteException(final String message, final int errorCode) {
		super(message);
		this.errorCode = errorCode;
	}

	/**
	 * Creates a new exception with cause & error code.
	 * 
	 * @param cause
	 *            the cause
	 * @param errorCode
	 *			  the error code for this condition
	 */
	public IteException(final Throwable cause, final int errorCode) {
		// The message becomes cause.toString(), or null for a null cause, as Exception(Throwable)
		// does.
		super(cause);
		this.errorCode = errorCode;
	}

	/**
	 * Returns the error code that identifies the error situation.
	 * @return the error code
	 */
	public int getErrorCode() {
		return errorCode;
	}
}
