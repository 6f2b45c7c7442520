/*
 * Stand-in for the ITE server's API: the common part of the transferables of attached files and
 * folders.
 */
package com.obbebex.ite.common.server.api;

/**
 * A file ({@link FileTransferable}) or folder ({@link FolderTransferable}) attached to an
 * element.
 */
public interface AbstractFileTransferable {

	long getId();

	String getName();

	String getDescription();

	/**
	 * @return the id of the folder holding this one, or null at the top level.
	 */
	Long getParentId();

	ModificationInfo getModificationInfo();
}
