/*
 * Stand-in for the ITE server's API: names an element a history entry concerns.
 */
package com.obbebex.ite.history.server.api;

/**
 * An element involved in a history entry, named by its class name and id.
 */
public interface ElementReferenceTransferable {

	long getElementId();

	/**
	 * @return the fully qualified class name of the element.
	 */
	String getElementClass();
}
