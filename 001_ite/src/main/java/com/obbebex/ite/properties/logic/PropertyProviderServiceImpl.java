package com.obbebex.ite.properties.logic;

import com.obbebex.ite.properties.api.PropertyProvider;
import com.obbebex.ite.properties.api.PropertyProviderService;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The registry of the property providers, a Declarative Services component. Each provider keeps
 * and stores its properties itself.
 */
public class PropertyProviderServiceImpl implements PropertyProviderService {

	private final List<PropertyProvider> providers = new CopyOnWriteArrayList<PropertyProvider>();

	@Override
	public void registerPropertyProvider(PropertyProvider propertyProvider) {
		if (propertyProvider == null) {
			throw new NullPointerException("propertyProvider");
		}
		providers.add(propertyProvider);
	}

	@Override
	public List<PropertyProvider> getPropertyProvider() {
		return new ArrayList<PropertyProvider>(providers);
	}
}
