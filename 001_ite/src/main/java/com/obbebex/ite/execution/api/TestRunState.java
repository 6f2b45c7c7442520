package com.obbebex.ite.execution.api;

/**
 * The state of a {@link TestRun}.
 */
public enum TestRunState {

	/**
	 * The run is planned and not yet executed.
	 */
	PLANNED_FOR_EXECUTION,

	/**
	 * The run has been executed; it has an execution result.
	 */
	EXECUTED;

}
