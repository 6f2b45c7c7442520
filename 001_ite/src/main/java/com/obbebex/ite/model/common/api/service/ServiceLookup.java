package com.obbebex.ite.model.common.api.service;

public interface ServiceLookup {
	
	<T> T getService(final Class<T> serviceClass);

	/**
	 * Returns the service for the given class.
	 *
	 * If the service is missing in the registry a RuntimeException is thrown.
	 * 
	 * @param serviceClass
	 * @return
	 */
	<T> T getSafeService(final Class<T> serviceClass);
}
