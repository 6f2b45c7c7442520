package com.obbebex.ite.model.common.api.exception;

/**
 * This exception is thrown if a user does have not the needed rights.
 */
public class MissingRightException extends IteException {

	/**
	 * Serial version UID.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * Creates a new exception.
	 * 
	 * @param errorCode
	 *			  the error code for this condition
	 */
	public MissingRightException(final int errorCode) {
		// Carries no message; the error code alone tells which right is missing.
		super(errorCode);
	}
}
