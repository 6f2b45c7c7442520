/*
 * Stand-in for the ITE server's API: the transferable of a folder attached to an element.
 */
package com.obbebex.ite.common.server.api;

import java.util.List;

/**
 * A folder attached to an element, holding files and folders.
 */
public interface FolderTransferable extends AbstractFileTransferable {

	/**
	 * @return the files and folders directly in this folder.
	 */
	List<? extends AbstractFileTransferable> getChildren();
}
