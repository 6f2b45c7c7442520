package com.obbebex.ite.model.server.logic;

/**
 * A {@link AccessException} is thrown when an access to the server has failed.
 * The error code contains information about the encountered error.
 */
public class AccessException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	/** The encoded error code. */
	private final int errorCode;

	/**
	 * The constructor.
	 * 
	 * @param errorCode
	 *            the encoded error code.
	 */
	public AccessException(int errorCode) {
		// This form leaves both the message and the cause null, so only the code tells what went
		// wrong.
		this.errorCode = errorCode;
	}

	/**
	 * Creates a new exception object.
	 * 
	 * @param message
	 *            the detail message.
	 * @param cause
	 *            cause of the error.
	 * @param errorCode
	 *            the encoded error code.
	 */
	public AccessException(String message, Throwable cause, int errorCode) {
		super(message, cause);

		this.errorCode = errorCode;
	}

	/**
	 * Creates a new exception object.
	 * 
	 * @param message
	 *            the detail message.
	 * @param errorCode
	 *            the encoded error code.
	 */
	public AccessException(String message, int errorCode) {
		super(message);

		this.errorCode = errorCode;
	}

	/**
	 * Creates a new exception object.
	 * 
	 * @param cause
	 *            cause of the error.
	 * @param errorCode
	 *            the encoded error code.
	 */
	public AccessException(Throwable cause, int errorCode) {
		// Throwable(cause) uses cause.toString() as the message when the cause is not null.
		super(cause);

		this.errorCode = errorCode;
	}

	/**
	 * Gets the error code of this exception.
	 * 
	 * @return the error code of this exception.
	 */
	public int getErrorCode() {
		// ServerServiceImpl.openConnection turns this code into a ConnectException that carries
		// the same code.
		return errorCode;
	}
}
