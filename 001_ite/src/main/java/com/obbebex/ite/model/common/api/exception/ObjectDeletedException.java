package com.obbebex.ite.model.common.api.exception;

/**
 * This exception is thrown when an element is already deleted.
 */
public class ObjectDeletedException extends RuntimeException {

	/**
	 * Serial version UID.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * Creates a new exception.
	 */
	public ObjectDeletedException() {
		// The message is fixed, and the exception holds no reference to the deleted element.
		super("This element is already deleted.");
	}
}
