/*
 * Stand-in for the ITE server's API: the transferable of a version of a TRM server configuration.
 */
package com.obbebex.ite.trm4.server.api;

import com.obbebex.ite.versioning.server.api.ElementTransferable;
import com.obbebex.ite.versioning.server.api.VersionMetaData;

/**
 * One version of a TRM server configuration.
 */
public final class TrmServerConfigurationTransferable extends ElementTransferable<String> {

	private static final long serialVersionUID = 1L;

	public TrmServerConfigurationTransferable(long id, VersionMetaData versionMetaData, String content) {
		super(id, versionMetaData, content);
	}
}
