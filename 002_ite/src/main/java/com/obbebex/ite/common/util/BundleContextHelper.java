/*
 * Looks up the highest-ranked service registered for a class, returning null when the context is
 * null, nothing is registered, or the service object is not of that class.
 */
package com.obbebex.ite.common.util;

import org.osgi.framework.BundleContext;
import org.osgi.framework.ServiceReference;

public class BundleContextHelper
{
	public static <T> T lookupService(BundleContext context, Class<T> serviceClass)
	{
		if(serviceClass==null) throw new NullPointerException("serviceClass");
		
		if(context != null)
		{
			ServiceReference<T> ref = context.getServiceReference(serviceClass);
			if(ref != null)
			{
				T service = context.getService(ref);
				
				if(serviceClass.isInstance(service)) {
					return serviceClass.cast(service);
				}
			}
		}
		
		return null;
	}
	
	private BundleContextHelper() {}
}
