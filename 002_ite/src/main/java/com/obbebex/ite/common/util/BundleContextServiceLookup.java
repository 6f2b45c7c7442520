/*
 * Looks up services directly on an OSGi bundle context, with no caching. The get methods return
 * null or an empty list when nothing usable is found, and the require methods turn that into a
 * MissingServiceException.
 */
package com.obbebex.ite.common.util;

import java.util.ArrayList;
import java.util.List;

import org.osgi.framework.BundleContext;
import org.osgi.framework.InvalidSyntaxException;
import org.osgi.framework.ServiceReference;

public class BundleContextServiceLookup implements ServiceLookup 
{
    private final BundleContext context;

    public BundleContextServiceLookup(BundleContext context) {
        if (context == null) throw new IllegalArgumentException("Constructor argument 'context' is null.");

        this.context = context;
    }
    
    @Override
    public <T> T requireService(Class<T> serviceClass)
    {
    	T service = getService(serviceClass);
        
        if(service != null) return service;
        
        throw new MissingServiceException(serviceClass);
    }
    
    @Override
    public <T> T getService(Class<T> serviceClass) 
    {
        if (serviceClass == null) throw new IllegalArgumentException("Method argument 'serviceClass' is null.");

        // Lookup by class name returns the single best-ranked reference; the isInstance check then
        // rejects a null service object as well as one of another type.
        ServiceReference<?> sref = context.getServiceReference(serviceClass.getName());

        if (sref != null) {
            Object service = context.getService(sref); // may return null

            if (serviceClass.isInstance(service)) {
                return serviceClass.cast(service);
            }
        }

        return null;
    }
    
    @Override
    public <T> List<T> requireServices(Class<T> serviceClass) throws MissingServiceException {
        List<T> services = getServices(serviceClass);

        // An empty list, not null, marks the missing case, because getServices always returns its
        // own new list.
        if (!services.isEmpty()) {
            return services;
        }

        throw new MissingServiceException(serviceClass);
    }
    
    @Override
    public <T> List<T> getServices(Class<T> serviceClass) {
        if (serviceClass == null) throw new IllegalArgumentException("Method argument 'serviceClass' is null.");

        List<T> services = new ArrayList<T>();
        try {
            // Every registered reference is fetched, and services that come back null are skipped,
            // so the list can be shorter than the number of references.
            for (ServiceReference<T> sref : context.getServiceReferences(serviceClass, null)) {
                T service = context.getService(sref); // may return null
                if (service != null) {
                    services.add(service);
                }
            }
        } catch (InvalidSyntaxException e) {
            // The checked filter exception is rethrown unchecked, so callers need no throws
            // clause.
            throw new RuntimeException(e);
        }
        return services;
    }
}
