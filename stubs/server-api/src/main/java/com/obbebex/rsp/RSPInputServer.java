/*
 * Stand-in for the RSP file transfer library: the server receiving bytes (a client download).
 */
package com.obbebex.rsp;

import java.io.IOException;
import java.io.Serializable;
import java.net.Socket;
import java.util.concurrent.Future;

/**
 * Receives bytes a peer sends. Use: run the server on its own thread, submit a {@link TransferJob}
 * with an identifier from {@link #createJobIdentifier()}, tell the peer the identifier and
 * {@link #getLocalPort()}, wait on the returned future, and stop the server by interrupting its
 * thread.
 * <p>
 * The peer connects to that port on the loopback address, writes the identifier with
 * {@link java.io.DataOutputStream#writeUTF(String)} of {@code String.valueOf(identifier)}, then
 * writes the bytes and closes the connection (or shuts down its output). The job reads them with
 * {@link TransferJob#transferFrom(java.io.InputStream)} up to the end of the stream.
 */
public class RSPInputServer extends AbstractRSPServer<TransferJob> {

	/**
	 * Opens the server socket on a free port of the loopback interface.
	 */
	public RSPInputServer() throws IOException {
		super();
	}

	/**
	 * @see AbstractRSPServer#submit(Object, Serializable)
	 */
	public Future<Object> submitJob(TransferJob job) {
		return submit(job, job.getIdentifier());
	}

	@Override
	void transfer(TransferJob job, Socket socket) throws Exception {
		job.transferFrom(socket.getInputStream());
	}
}
