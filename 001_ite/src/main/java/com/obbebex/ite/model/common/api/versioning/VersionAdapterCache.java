package com.obbebex.ite.model.common.api.versioning;

import com.obbebex.ite.common.util.Pair;
import com.obbebex.ite.versioning.server.api.VersionTransferable;

/**
 * This TVM interface is a cache for {@link VersionAdapter} content elements shipped to the client.
 * 
 * @param <VA> The type of the version adapter.
 * @param <T> The type of the transferable version element.
 */
public interface VersionAdapterCache<VA extends VersionAdapter<T>, T extends VersionTransferable> {

	/**
	 * Returns the version adapter instance for the given version transferable id by creating or getting a cached
	 * instance.
	 * 
	 * @param versionId
	 *          The server id of the version transferable.
	 * @param adapterFactory
	 *          A factory creates a new version adapter for the transferable id for caching.
	 * @return The version adapter for the given transferable.
	 */
	VA getVersionAdapter(long versionId, VersionAdapterFactory<VA> adapterFactory);

	/**
	 * Returns the version adapter instance and underlying transferable element instance for the given versionId by
	 * creating or getting a cached instance.
	 * 
	 * @param versionId
	 *          The version id to get.
	 * @param adapterFactory
	 *          A factory creates a new version adapter for the versionId for caching.
	 * @return The version adapter and the underlying trasnferable element instance for the given versionId.
	 */
	Pair<VA, T> getAdapterTransferablePair(long versionId, VersionAdapterFactory<VA> adapterFactory);

	/**
	 * Removes the adapter for the given versionId from the cache.
	 * 
	 * @param versionId
	 *          The id of the version transferable to remove from cache.
	 */
	void removeVersionAdapter(long versionId);
}
