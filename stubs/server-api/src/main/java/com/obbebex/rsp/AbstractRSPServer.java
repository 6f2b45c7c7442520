/*
 * Stand-in for the RSP file transfer library: the part RSPInputServer and RSPOutputServer share.
 */
package com.obbebex.rsp;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.Serializable;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.util.Map;
import java.util.concurrent.CancellationException;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Future;
import java.util.concurrent.atomic.AtomicLong;

/**
 * A transfer server on the loopback interface. It accepts connections until its thread is
 * interrupted; each connection carries one job.
 * <p>
 * Protocol: the peer connects to {@link #getLocalPort()} on the loopback address and first writes
 * the job identifier as {@link java.io.DataOutputStream#writeUTF(String)} of
 * {@code String.valueOf(identifier)}. The bytes of the job follow in the direction of the server
 * type; the end of the stream ends the transfer, and the server closes the connection after the
 * job. A connection naming no submitted job is closed.
 *
 * @param <J>
 *            the job type
 */
abstract class AbstractRSPServer<J> implements Runnable {

	/** How long accept waits before the interrupt flag is checked again. */
	private static final int ACCEPT_TIMEOUT = 200;

	private final ServerSocket serverSocket;

	private final AtomicLong nextIdentifier = new AtomicLong(1);

	/** Submitted jobs not yet transferred, by the string form of their identifier. */
	private final Map<String, PendingJob<J>> pendingJobs = new ConcurrentHashMap<String, PendingJob<J>>();

	private static final class PendingJob<T> {
		private final T job;
		private final CompletableFuture<Object> result = new CompletableFuture<Object>();

		private PendingJob(T job) {
			this.job = job;
		}
	}

	AbstractRSPServer() throws IOException {
		serverSocket = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
		serverSocket.setSoTimeout(ACCEPT_TIMEOUT);
	}

	/**
	 * @return the port the server listens on.
	 */
	public int getLocalPort() {
		return serverSocket.getLocalPort();
	}

	/**
	 * @return a new identifier, unique within this server.
	 */
	public Serializable createJobIdentifier() {
		return Long.valueOf(nextIdentifier.getAndIncrement());
	}

	/**
	 * Registers a job, so that the connection naming its identifier is handed to it.
	 *
	 * @return a future that completes with the job's identifier once the transfer has finished,
	 *         fails with the exception the job threw, or is cancelled when the server stops before
	 *         the transfer.
	 */
	Future<Object> submit(J job, Serializable identifier) {
		PendingJob<J> pending = new PendingJob<J>(job);
		pendingJobs.put(String.valueOf(identifier), pending);
		return pending.result;
	}

	/**
	 * Accepts and serves connections one after another until the thread is interrupted, then
	 * closes the server socket and cancels the jobs still waiting.
	 */
	@Override
	public void run() {
		try {
			while (!Thread.currentThread().isInterrupted()) {
				Socket socket;
				try {
					socket = serverSocket.accept();
				}
				catch (SocketTimeoutException e) {
					continue;
				}
				serve(socket);
			}
		}
		catch (IOException e) {
			failPending(e);
		}
		finally {
			try {
				serverSocket.close();
			}
			catch (IOException e) {
				// Nothing left to do with it.
			}
			failPending(new CancellationException("RSP server stopped"));
		}
	}

	private void serve(Socket socket) {
		try {
			String identifier = new DataInputStream(socket.getInputStream()).readUTF();
			PendingJob<J> pending = pendingJobs.remove(identifier);
			if (pending == null) {
				return;
			}
			try {
				transfer(pending.job, socket);
				pending.result.complete(identifier);
			}
			catch (Exception e) {
				pending.result.completeExceptionally(e);
			}
		}
		catch (IOException e) {
			// The peer sent no identifier; the connection is dropped.
		}
		finally {
			try {
				socket.close();
			}
			catch (IOException e) {
				// Nothing left to do with it.
			}
		}
	}

	private void failPending(Exception e) {
		for (String identifier : pendingJobs.keySet()) {
			PendingJob<J> pending = pendingJobs.remove(identifier);
			if (pending != null) {
				pending.result.completeExceptionally(e);
			}
		}
	}

	/**
	 * Moves the bytes of one job over the connection.
	 */
	abstract void transfer(J job, Socket socket) throws Exception;
}
