package com.obbebex.ite.common.util;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Utility class which allow to register and unregister services on place and
 * retrieve them in a generic way.
 */
public class ServiceRegister implements ServiceLookup {

	/**
	 * Map of services
	 */
	private final Map<Class<? extends Object>, Object> map;

	/**
	 * Constructor.
	 */
	public ServiceRegister() {
		// Plain HashMap with no locking, so concurrent registration and lookup need outside
		// synchronization.
		map = new HashMap<Class<? extends Object>, Object>();
	}

	/**
	 * 
	 * @see com.obbebex.ite.common.util.ServiceLookup#getService(java.lang.Class)
	 */
	@Override
	public <T> T getService(final Class<T> serviceClass) {
		if (serviceClass == null) {
			throw new IllegalArgumentException("Method argument 'serviceClass' is null.");
		}
		// Get service from the map
		Object service = map.get(serviceClass);
		// With generic calls the stored value always matches its key. Only raw or unchecked
		// registration can store a mismatched object, and that object then reads as absent instead
		// of failing the cast.
		if (service != null && serviceClass.isInstance(service)) {
			// Cast received service to service class
			return serviceClass.cast(service);
		} else {
			return null;
		}
	}

	/**
	 * 
	 * @see com.obbebex.ite.common.util.ServiceLookup#requireService(java.lang.Class)
	 */
	@Override
	public <T> T requireService(final Class<T> serviceClass) {
		T service = getService(serviceClass);
		if (service != null) {
			return service;
		} else {
			throw new MissingServiceException(serviceClass);
		}
	}

	/**
	 * 
	 * @see com.obbebex.ite.common.util.ServiceLookup#getServices(java.lang.Class)
	 */
	@Override
	public <T> List<T> getServices(final Class<T> serviceClass) {
		T service = getService(serviceClass);
		if (service == null) {
			return Collections.emptyList();
		} else {
			// Only one service is kept per class, so the list holds zero or one element and cannot
			// be modified.
			return Collections.singletonList(service);
		}
	}

	/**
	 * 
	 * @see com.obbebex.ite.common.util.ServiceLookup#requireServices(java.lang.Class)
	 */
	@Override
	public <T> List<T> requireServices(final Class<T> serviceClass) throws MissingServiceException {
		// Unlike getServices, an absent service throws MissingServiceException instead of giving
		// an empty list.
		T service = requireService(serviceClass);
		return Collections.singletonList(service);
	}

	/**
	 * Registers service in the register. If the service is already present,
	 * replaces it with new one.
	 * 
	 * @param serviceClass
	 *            service class.
	 * @param service
	 *            service.
	 */
	public <T> void registerService(final Class<T> serviceClass, final T service) {
		if (serviceClass == null) {
			throw new IllegalArgumentException("Method argument 'serviceClass' is null.");
		}
		if (service == null) {
			throw new IllegalArgumentException("Method argument 'service' is null.");
		}
		// A later registration for the same class replaces the earlier one.
		map.put(serviceClass, service);
	}

	/**
	 * Unregisters service from the register.
	 * 
	 * @param serviceClass
	 *            service class.
	 */
	public <T> void unregisterService(final Class<T> serviceClass) {
		if (serviceClass == null) {
			throw new IllegalArgumentException("Method argument 'serviceClass' is null.");
		}
		map.remove(serviceClass);
	}
}
