package com.obbebex.ite.execution.logic;

import com.obbebex.ite.execution.api.EvaluationResultVersionMetaData;
import com.obbebex.ite.execution.api.ExecutionResultVersionMetaData;
import com.obbebex.ite.model.versioning.util.VersionMetaDataImpl;

/**
 * The version meta data of a version of an execution or evaluation result, with the id of that
 * version, by which {@link TestRunAdapter#getVersion(ExecutionResultVersionMetaData)} finds the
 * test run version it belongs to.
 */
public class ResultVersionMetaData extends VersionMetaDataImpl implements ExecutionResultVersionMetaData,
		EvaluationResultVersionMetaData {

	private final long versionId;

	/**
	 * Copies the meta data of the version with the given id.
	 */
	ResultVersionMetaData(VersionMetaDataImpl metaData, long versionId) {
		this.versionId = versionId;
		setVersionNumber(metaData.getVersionNumber());
		setCreationDate(metaData.getCreationDate());
		setCreationUser(metaData.getCreationUser());
		setCreationComment(metaData.getCreationComment());
		setModificationDate(metaData.getModificationDate());
		setModificationUser(metaData.getModificationUser());
		setModificationComment(metaData.getModificationComment());
	}

	long getVersionId() {
		return versionId;
	}
}
