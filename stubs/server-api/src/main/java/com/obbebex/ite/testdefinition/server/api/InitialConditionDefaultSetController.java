/*
 * Stand-in for the ITE server's API: the controller of the initial condition default sets.
 */
package com.obbebex.ite.testdefinition.server.api;

import com.obbebex.ite.versioning.server.api.VersionController;

/**
 * Keeps the initial condition default sets of the projects. Every change of a default set is
 * stored at once as its next version; {@link #loadVersions} with latestOnly lists the default sets
 * of a project.
 */
public interface InitialConditionDefaultSetController extends VersionController<InitialConditionDefaultSetTransferable> {

	/**
	 * @return true if the logged in user may create and change default sets.
	 */
	boolean isUserDefaultSetManager();

	/**
	 * Stores a new version of a default set. An initial condition with an id of 0 or less is new
	 * and gets a new id.
	 *
	 * @param defaultSetId
	 *            the id of the default set, or 0 or less for a new one, which gets a new id
	 * @return the new version.
	 */
	InitialConditionDefaultSetTransferable commitDefaultSet(long projectId, long defaultSetId,
			InitialConditionDefaultSetContent content, String comment);

	/**
	 * Deletes the default sets of the project.
	 */
	void deleteProject(long projectId);
}
