/*
 * Stand-in for the ITE server's API: the transferable of a version of a procedure.
 */
package com.obbebex.ite.procedure.server.api;

import com.obbebex.ite.versioning.server.api.ElementTransferable;
import com.obbebex.ite.versioning.server.api.VersionMetaData;

/**
 * One version of a procedure.
 */
public final class ProcedureTransferable extends ElementTransferable<String> {

	private static final long serialVersionUID = 1L;

	public ProcedureTransferable(long id, VersionMetaData versionMetaData, String content) {
		super(id, versionMetaData, content);
	}
}
