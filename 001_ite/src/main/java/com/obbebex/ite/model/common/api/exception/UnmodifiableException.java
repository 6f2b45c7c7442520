package com.obbebex.ite.model.common.api.exception;

/**
 * This exception is thrown if an unmodifiable collection is modified.
 */
public class UnmodifiableException extends RuntimeException {

	/**
	 * Serial Version UID.
	 */
	private static final long serialVersionUID = 1L;
}
