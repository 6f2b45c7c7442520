package com.obbebex.ite.testdefinition.api;

import com.obbebex.ite.model.common.api.document.AsyncDocumentService;
import com.obbebex.ite.model.project.api.Project;

/**
 * The service that manages the {@link TestDefinitionDocument}s of a project. Its async managers
 * are preloaded with the project, and it fires the model events (object created, deleted,
 * property change) of its documents and their parts to its listeners.
 */
public interface TestDefinitionDocumentService extends AsyncDocumentService {

	/**
	 * Returns true if the current user holds the test definition manager role in the given
	 * project. A server project asks the server; in a local project the role is always granted.
	 * 
	 * @param project the project
	 * @return whether the user may change test definition and test case documents
	 */
	boolean hasUserTestDefinitionManagerRole(Project project);

}
