/*
 * Stand-in for the ITE server's API: the content of one version of a test run.
 */
package com.obbebex.ite.execution.server.api;

import com.obbebex.ite.versioning.server.api.VersionReference;

import java.io.Serializable;

/**
 * The data of a test run: its name, the element id of the test case it executes, its state (the
 * name of a TestRunState), whether it is deleted and whether its evaluation is closed, the start of
 * its execution (milliseconds since the epoch, null if not executed) and the versions of its
 * planned procedure, execution result and evaluation result (null where there is none).
 */
public record TestRunContent(String name, long testCaseElementId, String state, boolean deleted,
		boolean evaluationClosed, Long executionStartDate, VersionReference plannedProcedure,
		VersionReference executionResult, VersionReference evaluationResult) implements Serializable {
}
