/*
 * Stand-in for the ITE server's API: who created and last changed a file or folder, and when.
 */
package com.obbebex.ite.common.server.api;

/**
 * Creation and modification data of an {@link AbstractFileTransferable}.
 */
public interface ModificationInfo {

	String getCreationUser();

	/**
	 * @return the creation time in milliseconds since the epoch.
	 */
	long getCreationDate();

	String getModificationUser();

	/**
	 * @return the time of the last change in milliseconds since the epoch.
	 */
	long getModificationDate();
}
