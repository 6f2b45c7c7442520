/*
 * The severities of a problem, declared in the ordinal order INFO, WARNING, ERROR.
 */
package com.obbebex.ite.model.common.api.problem;

public enum ProblemLevel {
	INFO,
	WARNING,
	ERROR
}
