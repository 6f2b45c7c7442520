/*
 * Stand-in for the ITE server: the controller of blob references and their bytes.
 */
package com.obbebex.ite.embedded.server;

import com.obbebex.ite.common.server.api.BlobController;
import com.obbebex.ite.common.server.api.BlobTransferable;
import com.obbebex.ite.embedded.server.Records.BlobRecord;
import com.obbebex.ite.embedded.server.Records.Stamp;

import java.io.BufferedOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.Serializable;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.Socket;
import java.nio.file.Files;

/**
 * Keeps the blob references of the store; the bytes of each blob are a file of the store. The
 * bytes travel over a connection to the client's transfer server (com.obbebex.rsp): the stand-in
 * runs in the client's process, so it connects to the transfer server's port on the loopback
 * address, where that server listens, whatever address the client names.
 */
final class BlobControllerImpl extends StoreController implements BlobController {

	BlobControllerImpl(File folder, UserContext context) {
		super(folder, context);
	}

	@Override
	public BlobTransferable createBlobReference() {
		Store store = store();
		synchronized (store) {
			BlobRecord blob = new BlobRecord(store.nextId(), null, null, 0, Stamp.created(user()));
			store.getData().blobs.put(blob.getId(), blob);
			store.save();
			return blob;
		}
	}

	@Override
	public BlobTransferable getBlobReference(long blobId) {
		Store store = store();
		synchronized (store) {
			return store.getData().blobs.get(blobId);
		}
	}

	@Override
	public void deleteBlobReference(long blobId) {
		Store store = store();
		synchronized (store) {
			if (store.getData().blobs.remove(blobId) == null) {
				throw missing("blob", blobId);
			}
			store.getBlobFile(blobId).delete();
			store.save();
		}
	}

	@Override
	public BlobTransferable cloneBlobReference(long blobId) {
		Store store = store();
		synchronized (store) {
			BlobRecord original = getBlob(store, blobId);
			BlobRecord blob = new BlobRecord(store.nextId(), original.getFilename(), original.getDescription(),
					original.getFilesize(), Stamp.created(user()));
			File data = store.getBlobFile(blobId);
			if (data.isFile()) {
				try {
					Files.copy(data.toPath(), store.getBlobFile(blob.getId()).toPath());
				}
				catch (IOException e) {
					throw new UncheckedIOException("Cannot copy the data of blob " + blobId, e);
				}
			}
			store.getData().blobs.put(blob.getId(), blob);
			store.save();
			return blob;
		}
	}

	@Override
	public BlobTransferable updateBlob(long blobId, String filename, String description) {
		Store store = store();
		synchronized (store) {
			BlobRecord old = getBlob(store, blobId);
			BlobRecord blob = old.update(filename, description, old.getFilesize(), user());
			store.getData().blobs.put(blobId, blob);
			store.save();
			return blob;
		}
	}

	/**
	 * Sends the bytes of the blob (none before the first upload) and returns once the client's
	 * transfer server has closed the connection.
	 */
	@Override
	public void download(long blobId, Serializable jobId, String clientIp, int port) {
		Store store = store();
		File data;
		synchronized (store) {
			getBlob(store, blobId);
			data = store.getBlobFile(blobId);
		}
		try (Socket socket = new Socket(InetAddress.getLoopbackAddress(), port)) {
			DataOutputStream out = new DataOutputStream(new BufferedOutputStream(socket.getOutputStream()));
			out.writeUTF(String.valueOf(jobId));
			if (data.isFile()) {
				Files.copy(data.toPath(), out);
			}
			out.flush();
			socket.shutdownOutput();
			// The transfer server closes the connection when the job has read everything.
			socket.getInputStream().transferTo(OutputStream.nullOutputStream());
		}
		catch (IOException e) {
			throw new UncheckedIOException("Download of blob " + blobId + " failed", e);
		}
	}

	/**
	 * Reads the bytes the client's transfer server sends up to the end of the stream and stores
	 * them as the blob's bytes.
	 */
	@Override
	public void upload(long blobId, Serializable jobId, String clientIp, int port) {
		Store store = store();
		synchronized (store) {
			getBlob(store, blobId);
		}
		long size;
		try (Socket socket = new Socket(InetAddress.getLoopbackAddress(), port)) {
			DataOutputStream out = new DataOutputStream(socket.getOutputStream());
			out.writeUTF(String.valueOf(jobId));
			out.flush();
			size = store.writeBlob(blobId, socket.getInputStream());
		}
		catch (IOException e) {
			throw new UncheckedIOException("Upload of blob " + blobId + " failed", e);
		}
		synchronized (store) {
			BlobRecord old = getBlob(store, blobId);
			store.getData().blobs.put(blobId, old.update(old.getFilename(), old.getDescription(), size, user()));
			store.save();
		}
	}

	private static BlobRecord getBlob(Store store, long blobId) {
		BlobRecord blob = store.getData().blobs.get(blobId);
		if (blob == null) {
			throw missing("blob", blobId);
		}
		return blob;
	}
}
