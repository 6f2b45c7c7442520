/*
 * Stand-in for the ITE server's API: the transferable of an attribute set.
 */
package com.obbebex.ite.attribute.server.api;

import java.util.Set;

/**
 * A named set of attributes of a project, assigned to the elements of its vendor set.
 */
public interface AttributeSetTransferable {

	long getId();

	String getName();

	String getDescription();

	/**
	 * @return the creation time in milliseconds since the epoch.
	 */
	long getCreationDate();

	String getCreationUser();

	/**
	 * @return the time of the last change in milliseconds since the epoch.
	 */
	long getModificationDate();

	String getModificationUser();

	/**
	 * @return the elements the set is assigned to.
	 */
	Set<VendorInfoTransferable> getVendorSet();
}
