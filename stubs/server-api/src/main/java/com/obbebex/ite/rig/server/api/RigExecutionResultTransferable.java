/*
 * Stand-in for the ITE server's API: the transferable of a version of a rig execution result.
 */
package com.obbebex.ite.rig.server.api;

import com.obbebex.ite.execution.server.api.ResultContent;
import com.obbebex.ite.versioning.server.api.ElementTransferable;
import com.obbebex.ite.versioning.server.api.VersionMetaData;

/**
 * One version of a rig execution result.
 */
public final class RigExecutionResultTransferable extends ElementTransferable<ResultContent> {

	private static final long serialVersionUID = 1L;

	public RigExecutionResultTransferable(long id, VersionMetaData versionMetaData, ResultContent content) {
		super(id, versionMetaData, content);
	}
}
