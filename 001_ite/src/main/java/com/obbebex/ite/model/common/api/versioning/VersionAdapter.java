package com.obbebex.ite.model.common.api.versioning;

import com.obbebex.ite.versioning.server.api.VersionTransferable;

/**
 * This TVM interface encapsulate a {@link VersionTransferable} content element shipped to the client.
 * 
 * @param <T> The type of the transferable version element.
 */
public interface VersionAdapter<T extends VersionTransferable> {

	/**
	 * Returns the transferable of this adapter.
	 * 
	 * @return The version transferable.
	 */
	T getTransferable();

	/**
	 * Gibt die Versions-ID des Transferables dieses Adapters zurück.
	 */
	long getVersionId();

	/**
	 * Gibt die Element-ID des Transferables dieses Adapters zurück.
	 */
	long getElementId();
}
