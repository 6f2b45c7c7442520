/*
 * Stand-in for the ITE server's API: the controller of blob references and their data.
 */
package com.obbebex.ite.common.server.api;

import java.io.Serializable;

/**
 * Creates, reads, changes and deletes blob references, and moves the bytes of a blob between the
 * client and the server.
 * <p>
 * The bytes travel over a connection the server opens to a transfer server the client runs
 * ({@code com.obbebex.rsp.RSPInputServer} for a download, {@code com.obbebex.rsp.RSPOutputServer}
 * for an upload). The client submits a transfer job to its transfer server and then calls
 * {@link #download} or {@link #upload} with the job's identifier and the port of the transfer
 * server. The implementation connects to that port, sends the job identifier as described in those
 * classes, and transfers the bytes before the call returns.
 */
public interface BlobController {

	/**
	 * @return a new, empty blob reference with its server id.
	 */
	BlobTransferable createBlobReference();

	/**
	 * @return the blob reference or null if the server holds none with this id.
	 */
	BlobTransferable getBlobReference(long blobId);

	void deleteBlobReference(long blobId);

	/**
	 * @return a new blob reference holding a copy of the name, description and data of the given
	 *         one.
	 */
	BlobTransferable cloneBlobReference(long blobId);

	/**
	 * Sets file name and description of the blob reference.
	 *
	 * @return the changed blob reference.
	 */
	BlobTransferable updateBlob(long blobId, String filename, String description);

	/**
	 * Sends the data of the blob to the client's RSPInputServer.
	 *
	 * @param jobId
	 *            identifier of the transfer job the client submitted
	 * @param clientIp
	 *            address of the client's host
	 * @param port
	 *            port of the client's RSPInputServer
	 */
	void download(long blobId, Serializable jobId, String clientIp, int port);

	/**
	 * Reads the new data of the blob from the client's RSPOutputServer and stores it as the blob's
	 * data.
	 *
	 * @param jobId
	 *            identifier of the transfer job the client submitted
	 * @param clientIp
	 *            address of the client's host
	 * @param port
	 *            port of the client's RSPOutputServer
	 */
	void upload(long blobId, Serializable jobId, String clientIp, int port);
}
