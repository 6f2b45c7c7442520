/*
 * Stand-in for the ITE server's API: names an element an attribute set is assigned to.
 */
package com.obbebex.ite.attribute.server.api;

/**
 * An element (the vendor of attributes), named by its class name and id.
 */
public interface VendorInfoTransferable {

	/**
	 * @return the fully qualified class name of the element.
	 */
	String getElementClass();

	Long getElementId();
}
