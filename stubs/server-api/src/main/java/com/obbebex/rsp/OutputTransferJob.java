/*
 * Stand-in for the RSP file transfer library: a job sending bytes on an RSPOutputServer.
 */
package com.obbebex.rsp;

import java.io.OutputStream;
import java.io.Serializable;

/**
 * Sends the bytes of one outgoing transfer of an {@link RSPOutputServer}.
 */
public interface OutputTransferJob {

	/**
	 * @return the identifier the server created with {@link RSPOutputServer#createJobIdentifier()};
	 *         the peer names the job by it.
	 */
	Serializable getIdentifier();

	/**
	 * Writes all bytes to send. Closing the stream ends the transfer; the server closes it
	 * afterwards in any case.
	 *
	 * @param outputStream
	 *            the stream to the peer
	 */
	void transferTo(OutputStream outputStream) throws Exception;
}
