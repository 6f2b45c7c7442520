/*
 * Stand-in for the ITE server: the controller of test definition documents.
 */
package com.obbebex.ite.embedded.server;

import com.obbebex.ite.testdefinition.server.api.TestDefinitionController;
import com.obbebex.ite.testdefinition.server.api.TestDefinitionElementContent;
import com.obbebex.ite.testdefinition.server.api.TestDefinitionElementTransferable;
import com.obbebex.ite.testdefinition.server.trans.TestDefinitionElementTransferableImpl;
import com.obbebex.ite.versioning.server.api.VersionMetaData;

import java.io.File;

/**
 * Keeps the test definition documents, their chapters and test definitions; changes need the
 * right {@value ServerSettings#RIGHT_MODIFY_TEST_DEFINITIONS}.
 */
final class TestDefinitionControllerImpl extends
		AbstractDocumentController<TestDefinitionElementTransferable, TestDefinitionElementContent> implements
		TestDefinitionController {

	TestDefinitionControllerImpl(File folder, UserContext context) {
		super(folder, context, "testdefinition", ServerSettings.RIGHT_MODIFY_TEST_DEFINITIONS);
	}

	@Override
	TestDefinitionElementTransferable createVersion(long elementId, long documentElementId, VersionMetaData metaData,
			TestDefinitionElementContent content) {
		return new TestDefinitionElementTransferableImpl(elementId, documentElementId, metaData, content);
	}

	@Override
	boolean isDocument(TestDefinitionElementContent content) {
		return content.isDocument();
	}

	@Override
	public boolean isUserTestDefinitionManager() {
		return isUserManager();
	}
}
