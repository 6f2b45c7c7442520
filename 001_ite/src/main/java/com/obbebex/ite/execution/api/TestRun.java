package com.obbebex.ite.execution.api;

import com.obbebex.ite.model.common.api.exception.MissingRightException;
import com.obbebex.ite.model.common.api.exception.UncommitedLinkTargetException;
import com.obbebex.ite.model.common.api.versioning.Version;
import com.obbebex.ite.procedure.api.Procedure;
import com.obbebex.ite.testcase.api.TestCase;

import java.util.Date;

/**
 * A test run: one planned or done execution of a test case, with the result of the execution and
 * its evaluation.
 */
public interface TestRun extends Version {

	/**
	 * Returns the name.
	 * 
	 * @return the name
	 */
	String getName();

	/**
	 * Returns the test case this run executes.
	 * 
	 * @return the test case
	 */
	TestCase getTestCase();

	/**
	 * Returns the state of the run.
	 * 
	 * @return the state
	 */
	TestRunState getState();

	/**
	 * Returns true if the run has been deleted.
	 * 
	 * @return whether the run is deleted
	 */
	boolean isDeleted();

	/**
	 * Returns true if the evaluation of the run is closed; its results may then no longer be
	 * changed.
	 * 
	 * @return whether the evaluation is closed
	 */
	boolean isEvaluationClosed();

	/**
	 * Returns the date the execution started.
	 * 
	 * @return the start date, or null if the run has not been executed
	 */
	Date getExecutionStartDate();

	/**
	 * Returns the procedure planned for the run.
	 * 
	 * @return the planned procedure
	 */
	Procedure getPlannedProcedure();

	/**
	 * Returns the result of the execution.
	 * 
	 * @return the execution result, or null if the run has not been executed
	 */
	ExecutionResult getExecutionResult();

	/**
	 * Returns the result of the evaluation.
	 * 
	 * @return the evaluation result, or null if the run has not been evaluated
	 */
	EvaluationResult getEvaluationResult();

	/**
	 * Returns the version of this run whose execution result has the version of the given meta
	 * data.
	 * 
	 * @param executionResultMetaData the version meta data of an execution result of this run
	 * @return that version of the run, or null if there is none
	 */
	TestRun getVersion(ExecutionResultVersionMetaData executionResultMetaData);

	/**
	 * Returns the version of this run whose evaluation result has the version of the given meta
	 * data.
	 * 
	 * @param evaluationResultMetaData the version meta data of an evaluation result of this run
	 * @return that version of the run, or null if there is none
	 */
	TestRun getVersion(EvaluationResultVersionMetaData evaluationResultMetaData);

	/**
	 * Commits the changes of this run with the given comment.
	 * 
	 * @param comment the commit comment
	 * @throws UncommitedLinkTargetException if the run refers to uncommitted elements
	 * @throws MissingRightException if the user lacks the right to commit test runs
	 */
	void commitChanges(String comment) throws UncommitedLinkTargetException, MissingRightException;

}
