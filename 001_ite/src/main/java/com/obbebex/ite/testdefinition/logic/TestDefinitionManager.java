package com.obbebex.ite.testdefinition.logic;

import com.obbebex.ite.model.common.api.event.IteEvent;
import com.obbebex.ite.model.common.api.exception.ErrorCodes;
import com.obbebex.ite.model.common.api.exception.MissingRightException;
import com.obbebex.ite.model.common.api.service.ServiceLookup;
import com.obbebex.ite.model.document.util.AbstractDocumentManager;
import com.obbebex.ite.model.project.api.Project;
import com.obbebex.ite.testdefinition.api.TestDefinitionDocument;
import com.obbebex.ite.testdefinition.server.api.TestDefinitionController;
import com.obbebex.ite.testdefinition.server.api.TestDefinitionElementContent;
import com.obbebex.ite.testdefinition.server.api.TestDefinitionElementTransferable;

/**
 * The test definition documents of one project (see {@link AbstractDocumentManager}).
 */
public class TestDefinitionManager extends
		AbstractDocumentManager<TestDefinitionDocumentAdapter, TestDefinitionElementContent,
		TestDefinitionElementTransferable> {

	private final TestDefinitionDocumentServiceImpl service;

	TestDefinitionManager(TestDefinitionDocumentServiceImpl service, ServiceLookup serviceLookup, Project project) {
		super(serviceLookup, project, TestDefinitionElementTransferable.class, TestDefinitionController.class,
				"Test Definition Document", TestDefinitionDocument.class);
		this.service = service;
	}

	@Override
	public void fireEvent(IteEvent event) {
		service.fireEvent(event);
	}

	/**
	 * @throws MissingRightException
	 *             if the user lacks the test definition manager role
	 */
	@Override
	public void checkRole() throws MissingRightException {
		if (!service.hasUserTestDefinitionManagerRole(getProject())) {
			throw new MissingRightException(ErrorCodes.MISSING_TESTDEFINITION_MANAGER_RIGHT);
		}
	}

	@Override
	protected TestDefinitionDocumentAdapter newDocument() {
		return new TestDefinitionDocumentAdapter(this);
	}

	@Override
	protected TestDefinitionDocumentAdapter newDocument(TestDefinitionElementTransferable version) {
		return new TestDefinitionDocumentAdapter(this, version, true);
	}

	/**
	 * @return the latest version of the test definition, read with its document if need be; null if
	 *         there is none. A former local id of a test definition committed since names it too.
	 */
	TestDefinitionAdapter getTestDefinition(long id) {
		return getPart(getCurrentId(id), TestDefinitionAdapter.class);
	}
}
