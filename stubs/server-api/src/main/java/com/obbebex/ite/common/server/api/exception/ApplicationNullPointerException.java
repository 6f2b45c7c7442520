/*
 * Stand-in for the ITE server's API: the exception the server throws when an object it needs does
 * not exist.
 */
package com.obbebex.ite.common.server.api.exception;

/**
 * Thrown by a controller when an object a call refers to does not exist on the server.
 */
public class ApplicationNullPointerException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	public ApplicationNullPointerException(String message) {
		super(message);
	}
}
