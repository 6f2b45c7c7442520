/*
 * Looks up services in an OSGi bundle context by the name of the service class. The plain lookup
 * returns null when nothing fits, while the safe variant throws a RuntimeException instead.
 */
package com.obbebex.ite.model.common.api.service;

import org.osgi.framework.BundleContext;
import org.osgi.framework.ServiceReference;

public class BundleContextServiceLookup implements ServiceLookup {

	private final BundleContext context;
	
	public BundleContextServiceLookup(final BundleContext context) {
		// A null context is rejected here, so later lookups never fail on a null context.
		if (context == null) {
			throw new NullPointerException();
		}
		this.context = context;
	}
	
	@Override
	public <T> T getSafeService(final Class<T> serviceClass) {
		final T service = getService(serviceClass);
		if (service != null) {
			return service;
		}
		
		throw new RuntimeException("Service missing: " + serviceClass);
	}

	@Override
	public <T> T getService(final Class<T> serviceClass) {
		if (serviceClass == null) {
			throw new NullPointerException("serviceClass");
		}
		// Only the one reference the framework returns for that class name is tried; if its
		// service is null or is not an instance of the requested class, the method returns null
		// without trying other registrations.
		final ServiceReference<?> serviceReference = context.getServiceReference(serviceClass.getName());
		if (serviceReference != null) {
			final Object service = context.getService(serviceReference);
			if (serviceClass.isInstance(service)) {
				return serviceClass.cast(service);
			}
		}
		
		return null;
	}

	
}
