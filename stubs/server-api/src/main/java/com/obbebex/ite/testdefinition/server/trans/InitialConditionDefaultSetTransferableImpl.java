/*
 * Stand-in for the ITE server's API: the transferable class of a version of an initial condition
 * default set.
 */
package com.obbebex.ite.testdefinition.server.trans;

import com.obbebex.ite.testdefinition.server.api.InitialConditionDefaultSetContent;
import com.obbebex.ite.testdefinition.server.api.InitialConditionDefaultSetTransferable;
import com.obbebex.ite.versioning.server.api.ElementTransferable;
import com.obbebex.ite.versioning.server.api.VersionMetaData;

/**
 * Immutable value object of an {@link InitialConditionDefaultSetTransferable}.
 */
public class InitialConditionDefaultSetTransferableImpl extends ElementTransferable<InitialConditionDefaultSetContent>
		implements InitialConditionDefaultSetTransferable {

	private static final long serialVersionUID = 1L;

	public InitialConditionDefaultSetTransferableImpl(long id, VersionMetaData versionMetaData,
			InitialConditionDefaultSetContent content) {
		super(id, versionMetaData, content);
	}

	@Override
	protected InitialConditionDefaultSetContent copy(InitialConditionDefaultSetContent original) {
		return original.copy();
	}
}
