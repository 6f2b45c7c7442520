package com.obbebex.ite.application.helper;

import org.osgi.framework.BundleContext;
import org.osgi.framework.ServiceReference;

public class BundleContextHelper {

  /**
   * Looks the service up by the class's name and returns it cast to that class. A null
   * serviceClass throws. A null context, a missing reference or an object of another type yields
   * null.
   */
  public static <T> T lookupService(BundleContext context, Class<T> serviceClass) {

    if (serviceClass == null) {
      throw new NullPointerException("serviceClass");
    }

    if (context != null) {
      ServiceReference<?> service = context.getServiceReference(serviceClass.getName());
      if (service != null) {
        Object object = context.getService(service);
        if (serviceClass.isInstance(object)) {
          return serviceClass.cast(object);
        }
      }
    }

    return null;
  }

  private BundleContextHelper() {}

}
