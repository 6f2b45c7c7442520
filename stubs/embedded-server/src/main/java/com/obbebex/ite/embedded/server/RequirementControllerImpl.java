/*
 * Stand-in for the ITE server: the controller of requirement documents.
 */
package com.obbebex.ite.embedded.server;

import com.obbebex.ite.requirement.server.api.RequirementController;
import com.obbebex.ite.requirement.server.api.RequirementElementContent;
import com.obbebex.ite.requirement.server.api.RequirementElementTransferable;
import com.obbebex.ite.requirement.server.trans.RequirementElementTransferableImpl;
import com.obbebex.ite.versioning.server.api.VersionMetaData;

import java.io.File;

/**
 * Keeps the requirement documents, their chapters, requirements and info texts; changes need the
 * right {@value ServerSettings#RIGHT_MODIFY_REQUIREMENTS}.
 */
final class RequirementControllerImpl extends
		AbstractDocumentController<RequirementElementTransferable, RequirementElementContent> implements
		RequirementController {

	RequirementControllerImpl(File folder, UserContext context) {
		super(folder, context, "requirement", ServerSettings.RIGHT_MODIFY_REQUIREMENTS);
	}

	@Override
	RequirementElementTransferable createVersion(long elementId, long documentElementId, VersionMetaData metaData,
			RequirementElementContent content) {
		return new RequirementElementTransferableImpl(elementId, documentElementId, metaData, content);
	}

	@Override
	boolean isDocument(RequirementElementContent content) {
		return content.isDocument();
	}

	@Override
	public boolean isUserRequirementManager() {
		return isUserManager();
	}
}
