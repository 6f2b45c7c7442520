/*
 * Stand-in for the ITE server's API: the transferable of an attribute of a versioned element.
 */
package com.obbebex.ite.attribute.server.api;

import java.io.Serializable;

/**
 * An attribute stored with a version of an element. It is serializable, since it travels and is
 * cached inside the version transferables of its element.
 */
public interface VersionedAttributeTransferable extends Serializable {

	long getId();

	long getVersionId();

	long getProjectId();

	String getName();

	String getDescription();

	/**
	 * @return the stored form of the attribute type.
	 */
	String getType();

	long getFlags();

	/**
	 * @return the value in its string form.
	 */
	String getValue();

	boolean isDeleted();

	/**
	 * @return the id of the attribute this one inherits from, or null.
	 */
	Long getParentId();
}
