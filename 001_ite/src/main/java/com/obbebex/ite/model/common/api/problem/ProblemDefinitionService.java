package com.obbebex.ite.model.common.api.problem;

public interface ProblemDefinitionService {

	/**
	 * This method defines a problem in the model, which must be considered in the
	 * problem validation.
	 * 
	 * @param message
	 * @param problemLevel
	 * @param source
	 * @return
	 */
	long defineProblem(final String message, final ProblemLevel problemLevel, final Object source);
	
	/**
	 * Takes the id that defineProblem returned for the problem to remove.
	 */
	void undefineProblem(final long id);
	
	public Problem getProblem(final long id);
	
}
