/*
 * Stand-in for the ITE server's API: the common part of the transferables of element versions.
 */
package com.obbebex.ite.versioning.server.api;

import java.io.Serializable;

/**
 * One version of a versioned element. It is serializable, since the client caches versions on
 * disk.
 */
public interface VersionTransferable extends Serializable {

	/**
	 * @return the id of the element.
	 */
	long getId();

	/**
	 * @return the id of this version.
	 */
	long getVersionId();

	VersionMetaData getVersionMetaData();
}
