/*
 * Stand-in for the ITE server's API: the content of one version of a result of a test run.
 */
package com.obbebex.ite.execution.server.api;

import com.obbebex.ite.versioning.server.api.VersionReference;

import java.io.Serializable;

/**
 * The data of an execution or evaluation result: the element id of its test run and, for an
 * execution result, the version of the procedure executed (null for an evaluation result).
 */
public record ResultContent(long testRunElementId, VersionReference executedProcedure) implements Serializable {
}
