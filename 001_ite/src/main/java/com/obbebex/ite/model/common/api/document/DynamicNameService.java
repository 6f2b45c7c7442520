/*
 * Registry of DynamicNameProvider instances keyed by Class, plus getName to name an object
 * directly.
 */
package com.obbebex.ite.model.common.api.document;

public interface DynamicNameService {

    public void registerDynamicNameProvider(Class<?> clazz,
                                            DynamicNameProvider provider);

    public void deregisterDynamicNameProvider(Class<?> clazz);

    public DynamicNameProvider getDynamicNameProvider(Class<?> clazz);

    public String getName(Object object);

}
