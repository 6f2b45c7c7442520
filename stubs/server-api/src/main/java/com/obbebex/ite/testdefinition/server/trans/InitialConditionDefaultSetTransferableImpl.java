/*
 * Stand-in for the ITE server's API: the transferable class of a version of an initial condition
 * default set.
 */
package com.obbebex.ite.testdefinition.server.trans;

import com.obbebex.ite.testdefinition.server.api.InitialConditionDefaultSetContent;
import com.obbebex.ite.testdefinition.server.api.InitialConditionDefaultSetTransferable;
import com.obbebex.ite.versioning.server.api.VersionMetaData;

/**
 * Immutable value object of an {@link InitialConditionDefaultSetTransferable}.
 */
public class InitialConditionDefaultSetTransferableImpl implements InitialConditionDefaultSetTransferable {

	private static final long serialVersionUID = 1L;

	private final long id;
	private final VersionMetaData versionMetaData;
	private final InitialConditionDefaultSetContent content;

	public InitialConditionDefaultSetTransferableImpl(long id, VersionMetaData versionMetaData,
			InitialConditionDefaultSetContent content) {
		this.id = id;
		this.versionMetaData = versionMetaData;
		this.content = content.copy();
	}

	@Override
	public long getId() {
		return id;
	}

	@Override
	public long getVersionId() {
		return versionMetaData.getVersionId();
	}

	@Override
	public VersionMetaData getVersionMetaData() {
		return versionMetaData;
	}

	@Override
	public InitialConditionDefaultSetContent getContent() {
		return content.copy();
	}
}
