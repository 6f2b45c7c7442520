package com.obbebex.ite.execution.api;

import com.obbebex.ite.model.common.api.file.AttachedFileProvider;
import com.obbebex.ite.model.common.api.versioning.Version;
import com.obbebex.ite.procedure.api.Procedure;

/**
 * The result of the execution of a {@link TestRun}, with its attached files. The execution tools
 * give their own kinds of it.
 */
public interface ExecutionResult extends Version, AttachedFileProvider {

	/**
	 * Returns the test run this result belongs to.
	 * 
	 * @return the test run
	 */
	TestRun getTestRun();

	/**
	 * Returns the procedure that was executed.
	 * 
	 * @return the executed procedure
	 */
	Procedure getExecutedProcedure();

	/**
	 * Returns the version meta data of this result.
	 * 
	 * @return the version meta data
	 */
	@Override
	ExecutionResultVersionMetaData getVersionMetaData();

}
