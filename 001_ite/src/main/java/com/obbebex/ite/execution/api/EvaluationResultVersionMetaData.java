package com.obbebex.ite.execution.api;

import com.obbebex.ite.model.common.api.versioning.VersionMetaData;

/**
 * The version meta data of an {@link EvaluationResult}; {@link TestRun#getVersion(EvaluationResultVersionMetaData)}
 * finds the test run version it belongs to.
 */
public interface EvaluationResultVersionMetaData extends VersionMetaData {

}
