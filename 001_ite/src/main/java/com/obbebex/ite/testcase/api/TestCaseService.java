package com.obbebex.ite.testcase.api;

import com.obbebex.ite.model.common.api.async.AsyncService;
import com.obbebex.ite.model.project.api.Project;
import com.obbebex.ite.procedure.api.Procedure;
import com.obbebex.ite.testdefinition.api.TestDefinition;
import com.obbebex.ite.testdefinition.api.TestDefinitionDocument;

import java.util.List;

/**
 * The service that manages the {@link TestCaseDocument}s of a project. Its async managers are
 * preloaded with the project, and it fires the model events (object created, deleted, property
 * change) of its documents and their parts to its listeners.
 */
public interface TestCaseService extends AsyncService {

	/**
	 * Creates a new, empty test case document in the given project, together with the new test
	 * definition document it is built on. Both are kept in the client until they are committed.
	 * 
	 * @param project the project
	 * @return the new test case document
	 */
	TestCaseDocument createTestCaseDocument(Project project);

	/**
	 * Returns the test case document that is built on the given test definition document.
	 * 
	 * @param document the test definition document
	 * @return the test case document
	 */
	TestCaseDocument getTestCaseDocument(TestDefinitionDocument document);

	/**
	 * Returns all test case documents of the given project, the newly created ones included.
	 * 
	 * @param project the project
	 * @return the documents, an empty list if there are none
	 */
	List<? extends TestCaseDocument> getTestCaseDocuments(Project project);

	/**
	 * Returns the test case of the given test definition.
	 * 
	 * @param testDefinition the test definition
	 * @return the test case, or null if there is none
	 */
	TestCase getTestCase(TestDefinition testDefinition);

	/**
	 * Returns the test case the given procedure belongs to.
	 * 
	 * @param procedure the procedure
	 * @return the test case, or null if there is none
	 */
	TestCase getTestCase(Procedure procedure);

}
