package com.obbebex.ite.model.common.api.versioning;

import com.obbebex.ite.versioning.server.api.VersionTransferable;

/**
 * This interface provides a mechanismus for lazy creation of a version adapter if necessary.
 * 
 * @param <VA> The type of the version adapter.
 */
public interface VersionAdapterFactory<VA extends VersionAdapter<? extends VersionTransferable>> {

	/**
	 * This method creates a new version adapter for the given versionId.
	 * 
	 * @param versionId
	 *          The version id to which the adapter should be created.
	 * @return The version adapter for the given version id.
	 */
	VA createVersionAdapter(long versionId);
}
