package com.obbebex.ite.model.server.api;

import com.obbebex.ite.model.common.api.exception.IteException;

/**
 * Checked exception which says that a {@link ServerService#openConnection}
 * operation has failed. For more information on the encountered problem see the
 * error code of the exception.
 */
public class ConnectException extends IteException {

	private static final long serialVersionUID = 1L;

	/**
	 * Creates a new exception object.
	 * 
	 * @param message
	 *            the detail message.
	 * @param errorCode
	 *            the error code of this error condition.
	 */
	public ConnectException(String message, int errorCode) {
		// IteException keeps the error code. ServerServiceImpl passes the HTTP status of the
		// failed access here, which is one of 400, 401, 402 or 403.
		super(message, errorCode);
	}

	/**
	 * Creates a new exception object.
	 * 
	 * @param message
	 *            the detail message.
	 * @param cause
	 *            cause of the error.
	 * @param errorCode
	 *            the error code of this error condition.
	 */
	public ConnectException(String message, Throwable cause, int errorCode) {
		super(message, cause, errorCode);
	}

	/**
	 * Creates a new exception object.
	 * 
	 * @param cause
	 *            cause of the error.
	 * @param errorCode
	 *            the error code of this error condition.
	 */
	public ConnectException(Throwable cause, int errorCode) {
		// Use this form when the cause already describes the failure and no extra message is
		// needed.
		super(cause, errorCode);
	}
}
