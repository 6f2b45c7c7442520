package com.obbebex.ite.execution.api;

import com.obbebex.ite.model.common.api.versioning.VersionMetaData;

/**
 * The version meta data of an {@link ExecutionResult}; {@link TestRun#getVersion(ExecutionResultVersionMetaData)}
 * finds the test run version it belongs to.
 */
public interface ExecutionResultVersionMetaData extends VersionMetaData {

}
