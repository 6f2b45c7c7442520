package com.obbebex.ite.common.util.progress;

/**
 * Counts the steps of one task and reports each to a {@link ProgressCallback}: 0 at creation, one
 * more on every {@link #increment()}, and all steps on {@link #finish()}. A null callback makes
 * every call do nothing.
 */
public class ProgressHelper {
	private final ProgressCallback callback;
	
	private final String title;
	
	private final int maximumCount;
	
	private int currentCount;
	
	/**
	 * Reports the start of the task (0 of maximumCount steps).
	 * @param callback Receiver of the progress, may be null.
	 * @param title Name of the task.
	 * @param maximumCount Number of steps of the task.
	 */
	public ProgressHelper( ProgressCallback callback, String title, int maximumCount ) {
		this.callback = callback;
		this.title = title;
		this.maximumCount = maximumCount;
		this.currentCount = 0;
		report();
	}
	
	/**
	 * Reports one more step done; the count stops at the maximum.
	 */
	public void increment() {
		if ( currentCount < maximumCount )
			currentCount++;
		report();
	}
	
	/**
	 * Reports all steps done.
	 */
	public void finish() {
		currentCount = maximumCount;
		report();
	}
	
	private void report() {
		if ( callback != null )
			callback.updateProgress( title, currentCount, maximumCount );
	}
}
