package com.obbebex.ite.common.util;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import org.osgi.framework.ServiceReference;

/**
 * Thread safe service cache implementation.
 */
final class ServiceCache {

	/**
	 * Service storage.
	 */
	private final Map<Class<? extends Object>, Object> map;

	/**
	 * Reference to class map.
	 */
	private final Map<ServiceReference<?>, Class<? extends Object>> referenceMap;

	/**
	 * Service lock.
	 */
	private final ReadWriteLock lock = new ReentrantReadWriteLock();

	/**
	 * Constructor.
	 */
	public ServiceCache() {
		map = new HashMap<Class<? extends Object>, Object>();
		referenceMap = new HashMap<ServiceReference<?>, Class<? extends Object>>();
	}

	/**
	 * Returns requested service by service class.
	 * 
	 * @param serviceClass
	 *            service class.
	 * @return requested service if was found.
	 */
	public <T> T getService(final Class<T> serviceClass) {
		// check parameters
		if (serviceClass == null) {
			throw new IllegalArgumentException("The method argument 'serviceClass' is null.");
		}
		// get requested service.
		// lock for read
		lock.readLock().lock();
		Object service;
		try {
			service = map.get(serviceClass);
		} finally {
			// unlock read
			lock.readLock().unlock();
		}
		// return service
		if (service != null) {
			// cast service to requested type.
			return serviceClass.cast(service);
		} else {
			return null;
		}
	}

	/**
	 * Registers service in the cache.
	 * 
	 * @param serviceClass
	 *            service class.
	 * @param serviceReference
	 *            service reference.
	 * @param service
	 *            service.
	 * @return service stored in map. The returned value is different from
	 *         method argument 'service' when service to be registered is
	 *         already present in service map.
	 */
	public <T> T addService(final Class<T> serviceClass, final ServiceReference<?> serviceReference, final T service) {
		// check parameters
		if (serviceClass == null) {
			throw new IllegalArgumentException("The method argument 'serviceClass' is null.");
		}
		if (service == null) {
			throw new IllegalArgumentException("The method argument 'service' is null.");
		}
		// register service
		// lock for write
		lock.writeLock().lock();
		try {
			// try to get service from the map.
			// if service was already added, that service is returned
			Object existingService = map.get(serviceClass);
			// An existing entry wins: the first service stored for a class stays, and the caller
			// gets that one back instead of its own argument, so callers should use the returned
			// value.
			if (existingService != null) {
				return serviceClass.cast(existingService);
			}
			map.put(serviceClass, service);
			// A null reference is accepted; such a service can then only be removed through
			// removeService(Class).
			if (serviceReference != null) {
				referenceMap.put(serviceReference, serviceClass);
			}
			return service;
		} finally {
			// unlock write
			lock.writeLock().unlock();
		}
	}

	/**
	 * Removes service which is associated with received service reference.
	 * 
	 * @param serviceReference
	 *            service reference.
	 */
	public void removeService(final ServiceReference<?> serviceReference) {
		if (serviceReference != null) {
			// lock for write
			lock.writeLock().lock();
			// serviceClass never stays null in map, because addService rejects a null class. So an
			// unknown reference removes nothing from map.
			try {
				// get service class using reference.
				Class<?> serviceClass = referenceMap.remove(serviceReference);
				// remove service from the map
				map.remove(serviceClass);
			} finally {
				// unlock write
				lock.writeLock().unlock();
			}
		}
	}

	/**
	 * Removes service associated with received class.
	 * 
	 * @param serviceClass
	 *            service class.
	 */
	public void removeService(final Class<?> serviceClass) {
		if (serviceClass != null) {
			// lock for write
			lock.writeLock().lock();
			try {
				// remove service from the map
				map.remove(serviceClass);
				referenceMap.values().remove(serviceClass);
			} finally {
				// unlock write
				lock.writeLock().unlock();
			}
		}
	}
}
