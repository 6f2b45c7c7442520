/*
 * A reported problem with a severity level, a message, a source object and a numeric id.
 */
package com.obbebex.ite.model.common.api.problem;

public interface Problem {

	ProblemLevel getProblemLevel();
	
	String getMessage();
	
	Object getSource();
	
	long getId();
}
