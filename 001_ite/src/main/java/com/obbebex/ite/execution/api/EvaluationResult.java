package com.obbebex.ite.execution.api;

import com.obbebex.ite.model.common.api.attributes.AttributeProvider;
import com.obbebex.ite.model.common.api.file.AttachedFileProvider;
import com.obbebex.ite.model.common.api.versioning.Version;

/**
 * The result of the evaluation of a {@link TestRun}. It carries generic attributes and attached
 * files.
 */
public interface EvaluationResult extends Version, AttributeProvider, AttachedFileProvider {

	/**
	 * Returns the test run this result belongs to.
	 * 
	 * @return the test run
	 */
	TestRun getTestRun();

	/**
	 * Returns the version meta data of this result.
	 * 
	 * @return the version meta data
	 */
	@Override
	EvaluationResultVersionMetaData getVersionMetaData();

}
