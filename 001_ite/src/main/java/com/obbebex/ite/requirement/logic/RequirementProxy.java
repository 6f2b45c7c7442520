package com.obbebex.ite.requirement.logic;

import com.obbebex.ite.common.util.progress.ProgressCallback;
import com.obbebex.ite.model.common.api.service.ServiceLookup;
import com.obbebex.ite.model.project.api.Project;
import com.obbebex.ite.model.versioning.util.AbstractAsyncVersionProxy;
import com.obbebex.ite.requirement.api.RequirementDocument;
import com.obbebex.ite.requirement.server.api.RequirementController;
import com.obbebex.ite.requirement.server.api.RequirementElementTransferable;
import com.obbebex.ite.versioning.server.api.VersionController;

/**
 * The client cache of the committed versions of the requirement documents of one project and of
 * their chapters, requirements and info texts.
 */
public class RequirementProxy extends AbstractAsyncVersionProxy<RequirementElementTransferable> {

	/** The interval between reloads, as the attribute proxy uses it. */
	private static final long WAIT_TIME = 30000;

	public RequirementProxy(ServiceLookup serviceLookup, Project project) {
		super(serviceLookup, project, RequirementElementTransferable.class);
	}

	public RequirementController getRequirementController() {
		return controllerAccess.getSafeController(RequirementController.class);
	}

	@Override
	protected VersionController<RequirementElementTransferable> getController() {
		return getRequirementController();
	}

	/**
	 * The role is asked by the service's role helper when it is needed.
	 */
	@Override
	protected void initializeUserRole() {
	}

	/**
	 * A cache kept from an earlier start is brought up to date with the server.
	 */
	@Override
	protected void initializeDataFromCache(ProgressCallback callback) {
		reloadData(callback, null);
	}

	/**
	 * Puts a version the client has just committed into the cache.
	 */
	public void store(RequirementElementTransferable transferable) {
		checkRunning();
		storeInternal(transferable);
	}

	/**
	 * Stops the reloads of this proxy.
	 */
	public void close() {
		resetRunning();
	}

	@Override
	public String getElementName() {
		return "Requirement Document";
	}

	@Override
	public Class<?> getElementClass() {
		return RequirementDocument.class;
	}

	@Override
	public long waitTime() {
		return WAIT_TIME;
	}
}
