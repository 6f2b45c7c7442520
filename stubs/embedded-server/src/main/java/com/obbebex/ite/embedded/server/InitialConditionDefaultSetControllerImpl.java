/*
 * Stand-in for the ITE server: the controller of the initial condition default sets.
 */
package com.obbebex.ite.embedded.server;

import com.obbebex.ite.testdefinition.server.api.InitialConditionDefaultSetContent;
import com.obbebex.ite.testdefinition.server.api.InitialConditionDefaultSetController;
import com.obbebex.ite.testdefinition.server.api.InitialConditionDefaultSetTransferable;
import com.obbebex.ite.testdefinition.server.trans.InitialConditionDefaultSetTransferableImpl;
import com.obbebex.ite.versioning.server.api.VersionMetaData;

import java.io.File;

/**
 * Keeps the default sets, each as a versioned element without parts; changes need the right
 * {@value ServerSettings#RIGHT_MODIFY_TEST_DEFINITIONS}.
 */
final class InitialConditionDefaultSetControllerImpl extends
		AbstractDocumentController<InitialConditionDefaultSetTransferable, InitialConditionDefaultSetContent> implements
		InitialConditionDefaultSetController {

	InitialConditionDefaultSetControllerImpl(File folder, UserContext context) {
		super(folder, context, "defaultset", ServerSettings.RIGHT_MODIFY_TEST_DEFINITIONS);
	}

	@Override
	InitialConditionDefaultSetTransferable createVersion(long elementId, long documentElementId,
			VersionMetaData metaData, InitialConditionDefaultSetContent content) {
		return new InitialConditionDefaultSetTransferableImpl(elementId, metaData, content);
	}

	@Override
	boolean isDocument(InitialConditionDefaultSetContent content) {
		return true;
	}

	@Override
	public boolean isUserDefaultSetManager() {
		return isUserManager();
	}

	/**
	 * Gives the new initial conditions their ids and stores the next minor version.
	 */
	@Override
	public InitialConditionDefaultSetTransferable commitDefaultSet(long projectId, long defaultSetId,
			InitialConditionDefaultSetContent content, String comment) {
		Store store = store();
		synchronized (store) {
			InitialConditionDefaultSetContent stored = content.copy();
			for (InitialConditionDefaultSetContent.Condition condition : stored.getConditions()) {
				if (condition.getId() <= 0) {
					condition.setId(store.nextId());
				}
			}
			return commitElement(projectId, 0, defaultSetId, stored, comment, false);
		}
	}
}
