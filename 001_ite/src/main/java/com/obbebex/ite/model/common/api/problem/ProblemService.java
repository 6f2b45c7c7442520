package com.obbebex.ite.model.common.api.problem;

import com.obbebex.ite.model.common.api.event.IteEventSource;

import java.util.List;

/**
 * Lists known problems, either all of them or filtered by level or by source object, and acts as
 * an IteEventSource.
 */
public interface ProblemService extends IteEventSource {
	
	List<Problem> getProblems();
	
	List<Problem> getProblems(final ProblemLevel problemLevel);
	
	List<Problem> getProblems(final Object source);
}
