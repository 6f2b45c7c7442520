package com.obbebex.ite.model.common.api.exception;

/**
 * This exception is thrown if an object has not a unique name.
 */
public class NotUniqueException extends IteException {

	/**
	 * Serial version UID.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * Creates a new exception.
	 * 
	 * @param errorCode
	 *            the error code for this condition
	 */
	public NotUniqueException(final int errorCode) {
		// Code-only form: getMessage returns null.
		super(errorCode);
	}

	/**
	 * Creates a new exception.
	 * 
	 * @param error
	 *            the error message
	 * @param errorCode
	 *            the error code for this condition
	 */
	public NotUniqueException(final String error, final int errorCode) {
		// The text is stored as the plain message; no prefix is added.
		super(error, errorCode);
	}

	/**
	 * Creates a new exception with cause.
	 * 
	 * @param message
	 *            the error message
	 * @param cause
	 *            the cause
	 * @param errorCode the error code for this condition
	 */
	public NotUniqueException(final String message, final Throwable cause, final int errorCode) {
		super(message, cause, errorCode);
	}

	/**
	 * Creates a new exception with cause.
	 * 
	 * @param cause
	 *            the cause
	 * @param errorCode the error code for this condition
	 */
	public NotUniqueException(final Throwable cause, final int errorCode) {
		super(cause, errorCode);
	}
}
