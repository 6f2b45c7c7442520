/*
 * Stand-in for the ITE server's API: the controller of test definition documents.
 */
package com.obbebex.ite.testdefinition.server.api;

import com.obbebex.ite.common.server.api.DocumentController;

/**
 * Keeps the versions of the test definition documents of the projects and of their chapters and
 * test definitions, the structure of each document and the document locks (see
 * {@link DocumentController}). A test case document is built on a test definition document and is
 * kept with it.
 */
public interface TestDefinitionController extends
		DocumentController<TestDefinitionElementTransferable, TestDefinitionElementContent> {

	/**
	 * @return true if the logged in user may change test definition and test case documents.
	 */
	boolean isUserTestDefinitionManager();
}
