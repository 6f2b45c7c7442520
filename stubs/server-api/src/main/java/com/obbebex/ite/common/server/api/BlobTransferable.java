/*
 * Stand-in for the ITE server's API: the transferable of a blob reference (a stored file).
 */
package com.obbebex.ite.common.server.api;

/**
 * A reference to binary data (a blob) held by the server, with its file name and description.
 */
public interface BlobTransferable {

	long getId();

	String getFilename();

	String getDescription();

	/**
	 * @return the number of bytes of the data last uploaded, 0 before any upload.
	 */
	long getFilesize();

	/**
	 * @return the creation time in milliseconds since the epoch.
	 */
	long getCreationDate();

	String getCreationUser();

	/**
	 * @return the time of the last change in milliseconds since the epoch.
	 */
	long getModificationDate();

	String getModificationUser();
}
