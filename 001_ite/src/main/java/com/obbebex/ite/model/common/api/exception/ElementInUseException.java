package com.obbebex.ite.model.common.api.exception;

/**
 * This exception is thrown when an element is tried to delete that is linked or
 * referenced in another object.
 */
public class ElementInUseException extends IteException {

	/**
	 * Serial version UID.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * Code-only form: getMessage returns null, so callers must go by getErrorCode.
	 */
	public ElementInUseException(int errorCode) {
		super(errorCode);
	}

	/**
	 * Creates a new exception.
	 * 
	 * @param message
	 *            the error message
	 */
	public ElementInUseException(String message, int errorCode) {
		super(message, errorCode);
	}

	/**
	 * Creates a new exception with cause.
	 * 
	 * @param message
	 *            the error message
	 * @param cause
	 *            the cause
	 */
	public ElementInUseException(String message, Throwable cause, int errorCode) {
		super(message, cause, errorCode);
	}

	/**
	 * Creates a new exception with cause.
	 * 
	 * @param cause
	 *            the cause
	 */
	public ElementInUseException(Throwable cause, int errorCode) {
		// The message becomes cause.toString(), or null for a null cause, as Throwable(Throwable)
		// does.
		super(cause, errorCode);
	}
}
