/*
 * An in-memory ServiceLookup backed by a HashMap keyed by the exact class a service was registered
 * under. A later registration for the same class replaces the earlier one.
 */
package com.obbebex.ite.model.common.api.service;

import java.util.HashMap;
import java.util.Map;

public class ServiceRegister implements ServiceLookup {
	
	private final Map<Class<? extends Object>, Object> map = new HashMap<>();
	
	@Override
	public <T> T getService(final Class<T> serviceClass) {
		if (serviceClass == null) {
			throw new NullPointerException();
		}
		
		// Lookup is by exact key: a service registered under an interface is not found through its
		// implementing class, nor the other way round.
		final Object service = map.get(serviceClass);
		if (service != null) {
			if (serviceClass.isInstance(service)) {
				return serviceClass.cast(service);
			}
		}
		
		return null;
	}

	/**
	 * Returns the service for the given class.
	 * 
	 * If the service is missing in the registry a RuntimeException is thrown.
	 * 
	 * @param serviceClass
	 * @return
	 */
	@Override
	public <T> T getSafeService(final Class<T> serviceClass) {

		final T service = getService(serviceClass);
		if (service == null) {
			throw new RuntimeException("Service missing: " + serviceClass);
		}
		
		return service;
	}

	
	public <T> void registerService(final Class<T> serviceClass, final T service) {
		// Null keys and null services are refused, so a null map result in getService means that
		// nothing was registered for that class.
		if ((service == null) || (serviceClass == null)) {
			throw new NullPointerException();
		}
		map.put(serviceClass, service);
	}

	public <T> void unregisterService(final Class<T> serviceClass) {
		if (serviceClass == null) {
			throw new NullPointerException();
		}
		map.remove(serviceClass);
	}
	
}
