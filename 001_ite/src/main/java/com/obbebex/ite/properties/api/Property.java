package com.obbebex.ite.properties.api;

/**
 * A named property of a {@link PropertyProvider}.
 */
public interface Property {

	/**
	 * Returns the name.
	 * 
	 * @return the name
	 */
	String getName();

	/**
	 * Returns the value as text.
	 * 
	 * @return the value
	 */
	String getValue();

	/**
	 * Sets the value.
	 * 
	 * @param value the new value
	 */
	void setValue(Object value);

}
