package com.obbebex.ite.properties.api;

/**
 * A named group of the properties of a {@link PropertyProvider}.
 */
public interface Section {

}
