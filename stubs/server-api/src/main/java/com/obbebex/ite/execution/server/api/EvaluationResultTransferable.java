/*
 * Stand-in for the ITE server's API: the transferable of a version of a evaluation result.
 */
package com.obbebex.ite.execution.server.api;

import com.obbebex.ite.versioning.server.api.ElementTransferable;
import com.obbebex.ite.versioning.server.api.VersionMetaData;

/**
 * One version of a evaluation result.
 */
public final class EvaluationResultTransferable extends ElementTransferable<ResultContent> {

	private static final long serialVersionUID = 1L;

	public EvaluationResultTransferable(long id, VersionMetaData versionMetaData, ResultContent content) {
		super(id, versionMetaData, content);
	}
}
