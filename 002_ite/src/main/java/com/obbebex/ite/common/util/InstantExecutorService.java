package com.obbebex.ite.common.util;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.AbstractExecutorService;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.TimeUnit;

/**
 * Executor service that runs each task at once on the calling thread, so a submitted task has
 * finished when submit returns.
 */
public class InstantExecutorService extends AbstractExecutorService {
	private volatile boolean shutdown;
	
	@Override
	public void execute( Runnable command ) {
		if ( shutdown )
			throw new RejectedExecutionException( "Executor has been shut down." );
		command.run();
	}
	
	@Override
	public void shutdown() {
		shutdown = true;
	}
	
	/**
	 * Nothing is ever queued, so the returned list is always empty.
	 */
	@Override
	public List<Runnable> shutdownNow() {
		shutdown = true;
		return Collections.emptyList();
	}
	
	@Override
	public boolean isShutdown() {
		return shutdown;
	}
	
	/**
	 * Tasks run on their callers' threads, so no task of this executor is pending once it is shut
	 * down.
	 */
	@Override
	public boolean isTerminated() {
		return shutdown;
	}
	
	@Override
	public boolean awaitTermination( long timeout, TimeUnit unit ) {
		return shutdown;
	}
}
