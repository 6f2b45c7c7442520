package com.obbebex.ite.properties.api;

import java.util.List;

/**
 * The registry of the {@link PropertyProvider}s of the program.
 */
public interface PropertyProviderService {

	/**
	 * Registers a property provider. It is added after the ones registered before.
	 * 
	 * @param propertyProvider the provider to register
	 */
	void registerPropertyProvider(PropertyProvider propertyProvider);

	/**
	 * Returns the registered property providers in the order of their registration.
	 * 
	 * @return the providers, an empty list if none is registered
	 */
	List<PropertyProvider> getPropertyProvider();

}
