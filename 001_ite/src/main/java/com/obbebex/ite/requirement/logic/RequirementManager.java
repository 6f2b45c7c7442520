/*
 * Holds the requirement documents of one project and is created by
 * RequirementDocumentServiceImpl.createManager. It gives the generic manager its type bindings,
 * routes events and role checks back to the owning service, and builds documents: a new
 * uncommitted one, or the latest committed version with latest=true so that its parts show.
 * getRequirement resolves a requirement by element id for the id service.
 */
package com.obbebex.ite.requirement.logic;

import com.obbebex.ite.model.common.api.event.IteEvent;
import com.obbebex.ite.model.common.api.exception.ErrorCodes;
import com.obbebex.ite.model.common.api.exception.MissingRightException;
import com.obbebex.ite.model.common.api.service.ServiceLookup;
import com.obbebex.ite.model.document.util.AbstractDocumentManager;
import com.obbebex.ite.model.project.api.Project;
import com.obbebex.ite.requirement.api.RequirementDocument;
import com.obbebex.ite.requirement.server.api.RequirementController;
import com.obbebex.ite.requirement.server.api.RequirementElementContent;
import com.obbebex.ite.requirement.server.api.RequirementElementTransferable;

/**
 * The requirement documents of one project (see {@link AbstractDocumentManager}).
 */
public class RequirementManager extends
		AbstractDocumentManager<RequirementDocumentAdapter, RequirementElementContent, RequirementElementTransferable> {

	/**
	 * All managers fire through this service, so every project's events reach the same listeners.
	 */
	private final RequirementDocumentServiceImpl service;

	RequirementManager(RequirementDocumentServiceImpl service, ServiceLookup serviceLookup, Project project) {
		super(serviceLookup, project, RequirementElementTransferable.class, RequirementController.class,
				"Requirement Document", RequirementDocument.class);
		this.service = service;
	}

	@Override
	public void fireEvent(IteEvent event) {
		service.fireEvent(event);
	}

	/**
	 * @throws MissingRightException
	 *             if the user lacks the requirement manager role
	 */
	@Override
	public void checkRole() throws MissingRightException {
		if (!service.hasUserRequirementManagerRole(getProject())) {
			// Asks the service's role helper for this manager's project; linkDocument calls this
			// before changing anything.
			throw new MissingRightException(ErrorCodes.MISSING_REQUIREMENT_MANAGER_RIGHT);
		}
	}

	@Override
	protected RequirementDocumentAdapter newDocument() {
		return new RequirementDocumentAdapter(this);
	}

	@Override
	protected RequirementDocumentAdapter newDocument(RequirementElementTransferable version) {
		// Unlike createVersionAdapter, which passes false, this passes latest=true, so the
		// document shows its parts.
		return new RequirementDocumentAdapter(this, version, true);
	}

	/**
	 * @return the latest version of the requirement, read with its document if need be; null if
	 *         there is none.
	 */
	RequirementAdapter getRequirement(long elementId) {
		return getPart(elementId, RequirementAdapter.class);
	}
}
