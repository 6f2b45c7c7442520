package com.obbebex.ite.common.util.progress;

/**
 * Receives the progress of a long running task.
 */
public interface ProgressCallback {
	/**
	 * @param title Name of the task.
	 * @param currentCount Steps done so far; 0 when the task starts.
	 * @param maximumCount Number of steps of the whole task.
	 */
	void updateProgress( String title, int currentCount, int maximumCount );
}
