/*
 * Stand-in for the RSP file transfer library: the server sending bytes (a client upload).
 */
package com.obbebex.rsp;

import java.io.IOException;
import java.io.Serializable;
import java.net.Socket;
import java.util.concurrent.Future;

/**
 * Sends bytes to a peer. Use: run the server on its own thread, submit an
 * {@link OutputTransferJob} with an identifier from {@link #createJobIdentifier()}, tell the peer
 * the identifier and {@link #getLocalPort()}, wait on the returned future, and stop the server by
 * interrupting its thread.
 * <p>
 * The peer connects to that port on the loopback address, writes the identifier with
 * {@link java.io.DataOutputStream#writeUTF(String)} of {@code String.valueOf(identifier)}, then
 * reads the bytes the job writes with {@link OutputTransferJob#transferTo(java.io.OutputStream)}
 * up to the end of the stream.
 */
public class RSPOutputServer extends AbstractRSPServer<OutputTransferJob> {

	/**
	 * Opens the server socket on a free port of the loopback interface.
	 */
	public RSPOutputServer() throws IOException {
		super();
	}

	/**
	 * @see AbstractRSPServer#submit(Object, Serializable)
	 */
	public Future<Object> submitJob(OutputTransferJob job) {
		return submit(job, job.getIdentifier());
	}

	@Override
	void transfer(OutputTransferJob job, Socket socket) throws Exception {
		job.transferTo(socket.getOutputStream());
	}
}
