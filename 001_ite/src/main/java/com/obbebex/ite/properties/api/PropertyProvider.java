package com.obbebex.ite.properties.api;

import java.util.List;

/**
 * A source of named {@link Property properties} that can be changed and stored again.
 */
public interface PropertyProvider {

	/**
	 * Returns the properties of this provider. Changing a returned property changes the provider's
	 * property; {@link #persist()} stores it.
	 * 
	 * @return the properties
	 */
	List<Property> getProperties();

	/**
	 * Adds a new property.
	 * 
	 * @param name the name of the property
	 * @param value the value of the property
	 */
	void addProperty(String name, String value);

	/**
	 * Stores the properties of this provider.
	 */
	void persist();

}
