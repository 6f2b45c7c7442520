/*
 * Stand-in for the ITE server's API: the transferable of a file attached to an element.
 */
package com.obbebex.ite.common.server.api;

/**
 * A file attached to an element; its data is held by a blob reference.
 */
public interface FileTransferable extends AbstractFileTransferable {

	/**
	 * @return the id of the blob reference holding the data, or null before any data was stored.
	 */
	Long getBlobRefId();

	/**
	 * @return the size of the data in bytes.
	 */
	long getSize();
}
