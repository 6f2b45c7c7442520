/*
 * Unchecked exception for a service missing from the bundle context; the message names the service
 * unless the name is null, and getServiceName returns the name as given.
 */
package com.obbebex.ite.model.common.api.exception;

public class MissingServiceException extends RuntimeException {
	private static final long serialVersionUID = 1L;

	public MissingServiceException(final String serviceName) {
		super(getMessage(serviceName));
		this.serviceName = serviceName;
	}

	private static String getMessage(final String serviceName) {
		if (serviceName == null) {
			return "Missing Service in Bundle Context.";
		}

		return new StringBuilder("Missing Service in Bundle Context: ").append(serviceName).toString();
	}

	public String getServiceName() {
		return serviceName;
	}

	private final String serviceName;
}
