/*
 * Looks up OSGi services on a bundle context but keeps found services in a ServiceCache, so
 * repeated requests for a class skip the registry. The constructor registers this object as a
 * service listener, and serviceChanged evicts cached entries whose service is unregistering;
 * removeServiceListener detaches it. The list methods wrap the single best-ranked service, so they
 * return at most one element.
 */
package com.obbebex.ite.common.util;

import java.util.Collections;
import java.util.List;

import org.osgi.framework.BundleContext;
import org.osgi.framework.ServiceEvent;
import org.osgi.framework.ServiceListener;
import org.osgi.framework.ServiceReference;

public class CacheBundleContextServiceLookup implements ServiceLookup, ServiceListener 
{
    private final BundleContext context;
    private final ServiceCache serviceCache;
    
    public CacheBundleContextServiceLookup(BundleContext context) {
        if (context == null) throw new IllegalArgumentException("Constructor argument 'context' is null.");

        this.context = context;
        this.serviceCache = new ServiceCache();
        // The framework keeps calling serviceChanged on this object until removeServiceListener is
        // called.
        this.context.addServiceListener(this);
    }
    
    @Override
    public <T> T getService(Class<T> serviceClass) 
    {
        if (serviceClass == null) throw new IllegalArgumentException("Method argument 'serviceClass' is null.");

        T typedService = serviceCache.getService(serviceClass);
        if(typedService == null)
        {
            ServiceReference<?> sref = context.getServiceReference(serviceClass.getName());
            if (sref != null) 
            {
                Object service = context.getService(sref); // may return null
                if (service != null && serviceClass.isInstance(service)) 
                {
                	typedService = serviceClass.cast(service);
                	// The value the cache returns becomes the result in place of the object just
                	// fetched.
                	typedService = serviceCache.addService(serviceClass, sref, typedService);
                }
                else if (service != null)
                {
                	// A service of the wrong type is released at once, since it is neither cached
                	// nor returned.
                	context.ungetService(sref);
                }
            }
        }

        return typedService;
    }
    
    @Override
    public <T> T requireService(Class<T> serviceClass)
    {
    	T service = getService(serviceClass);
        
        if(service != null) return service;
        
        throw new MissingServiceException(serviceClass);
    }
    
    @Override
    public <T> List<T> getServices(Class<T> serviceClass) {
    	T service = getService(serviceClass);
    	if(service == null) return Collections.emptyList();
    	return Collections.singletonList(service);
    }
    
    @Override
    public <T> List<T> requireServices(Class<T> serviceClass) throws MissingServiceException {
    	// Throws MissingServiceException from requireService when nothing is found, instead of
    	// returning an empty list.
    	T service = requireService(serviceClass);
        return Collections.singletonList(service);
    }
    
	@Override
	public void serviceChanged(ServiceEvent event) 
	{
		// Other event types leave the cache unchanged.
		if(event.getType() == ServiceEvent.UNREGISTERING){
			ServiceReference<?> sref = event.getServiceReference();
			if(sref != null){
				serviceCache.removeService(sref);
			}
		}
	}

	public void removeServiceListener()
	{
		context.removeServiceListener(this);
	}
}
