package com.obbebex.ite.testdefinition.logic;

import com.obbebex.ite.common.util.progress.ProgressCallback;
import com.obbebex.ite.model.common.api.service.ServiceLookup;
import com.obbebex.ite.model.project.api.Project;
import com.obbebex.ite.model.versioning.util.AbstractAsyncVersionProxy;
import com.obbebex.ite.testdefinition.api.TestDefinitionDocument;
import com.obbebex.ite.testdefinition.server.api.TestDefinitionController;
import com.obbebex.ite.testdefinition.server.api.TestDefinitionElementTransferable;
import com.obbebex.ite.versioning.server.api.VersionController;

/**
 * The client cache of the committed versions of the test definition documents of one project and
 * of their chapters and test definitions.
 */
public class TestDefinitionProxy extends AbstractAsyncVersionProxy<TestDefinitionElementTransferable> {

	/** The interval between reloads, as the attribute proxy uses it. */
	private static final long WAIT_TIME = 30000;

	public TestDefinitionProxy(ServiceLookup serviceLookup, Project project) {
		super(serviceLookup, project, TestDefinitionElementTransferable.class);
	}

	public TestDefinitionController getTestDefinitionController() {
		return controllerAccess.getSafeController(TestDefinitionController.class);
	}

	@Override
	protected VersionController<TestDefinitionElementTransferable> getController() {
		return getTestDefinitionController();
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
	public void store(TestDefinitionElementTransferable transferable) {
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
		return "Test Definition Document";
	}

	@Override
	public Class<?> getElementClass() {
		return TestDefinitionDocument.class;
	}

	@Override
	public long waitTime() {
		return WAIT_TIME;
	}
}
