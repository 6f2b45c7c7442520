/*
 * Stand-in for the ITE server's API: the controller of the files and folders attached to the
 * elements of one element type.
 */
package com.obbebex.ite.common.server.api;

import java.util.List;

/**
 * Creates, reads, changes and deletes the files and folders attached to an element. Each element
 * type has its own controller extending this one. Every changing call returns the state the
 * server holds afterwards.
 */
public interface AbstractFileController {

	/**
	 * @param elementId
	 *            id of the element the file is attached to
	 * @param parentId
	 *            id of the folder to hold the file, or null for the top level
	 */
	FileTransferable createFile(long elementId, Long parentId);

	/**
	 * @param elementId
	 *            id of the element the folder is attached to
	 * @param parentId
	 *            id of the folder to hold the folder, or null for the top level
	 */
	FolderTransferable createFolder(long elementId, Long parentId);

	/**
	 * @return all files and folders attached to the element, at every level.
	 */
	List<? extends AbstractFileTransferable> getHierarchy(long elementId);

	/**
	 * @return false if the file is still referenced.
	 */
	boolean isDeleteFilePossible(long fileId);

	/**
	 * @return false if the folder still holds files or folders.
	 */
	boolean isDeleteFolderPossible(long folderId);

	void deleteFile(long fileId);

	void deleteFolder(long folderId);

	/**
	 * Records the size of the data about to be stored for the file.
	 */
	void saveFile(long fileId, long size);

	/**
	 * A null name or description keeps the stored one.
	 */
	FileTransferable updateFile(long fileId, String name, String description, Long parentId, Long blobRefId);

	/**
	 * A null name or description keeps the stored one.
	 */
	FolderTransferable updateFolder(long folderId, String name, String description, Long parentId);
}
