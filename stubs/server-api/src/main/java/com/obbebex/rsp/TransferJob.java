/*
 * Stand-in for the RSP file transfer library: a job receiving bytes on an RSPInputServer.
 */
package com.obbebex.rsp;

import java.io.InputStream;
import java.io.Serializable;

/**
 * Receives the bytes of one incoming transfer of an {@link RSPInputServer}.
 */
public interface TransferJob {

	/**
	 * @return the identifier the server created with {@link RSPInputServer#createJobIdentifier()};
	 *         the peer names the job by it.
	 */
	Serializable getIdentifier();

	/**
	 * Reads the transferred bytes until the end of the stream.
	 *
	 * @param inputStream
	 *            the bytes the peer sends; the server closes it afterwards
	 */
	void transferFrom(InputStream inputStream) throws Exception;
}
