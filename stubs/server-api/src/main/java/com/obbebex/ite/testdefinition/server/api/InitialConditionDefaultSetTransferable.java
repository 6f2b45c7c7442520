/*
 * Stand-in for the ITE server's API: the transferable of a version of an initial condition
 * default set.
 */
package com.obbebex.ite.testdefinition.server.api;

import com.obbebex.ite.versioning.server.api.VersionTransferable;

/**
 * One version of a default set.
 */
public interface InitialConditionDefaultSetTransferable extends VersionTransferable {

	/**
	 * @return a copy of the content of this version.
	 */
	InitialConditionDefaultSetContent getContent();
}
