package com.obbebex.ite.procedure.api;

import com.obbebex.ite.model.common.api.async.AsyncService;
import com.obbebex.ite.model.project.api.Project;

/**
 * The service that manages the {@link Procedure}s of a project. Its async managers are preloaded
 * with the project, and it fires the model events of its procedures to its listeners.
 */
public interface ProcedureService extends AsyncService {

	/**
	 * Returns true if the current user holds the procedure manager role in the given project. A
	 * server project asks the server; in a local project the role is always granted.
	 * 
	 * @param project the project
	 * @return whether the user may change procedures
	 */
	boolean hasUserProcedureManagerRole(Project project);

}
