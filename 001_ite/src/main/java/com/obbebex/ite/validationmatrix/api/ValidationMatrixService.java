package com.obbebex.ite.validationmatrix.api;

import com.obbebex.ite.model.common.api.async.AsyncService;
import com.obbebex.ite.model.common.api.exception.MissingRightException;
import com.obbebex.ite.model.project.api.Project;

import java.util.List;

/**
 * The service that manages the {@link ValidationMatrix validation matrices} of a project. Its
 * async managers are preloaded with the project, and it fires the model events (object created,
 * deleted, property change) of its matrices to its listeners.
 */
public interface ValidationMatrixService extends AsyncService {

	/**
	 * Returns all validation matrices of the given project, the newly created ones included.
	 * 
	 * @param project the project
	 * @return the matrices, an empty list if there are none
	 */
	List<? extends ValidationMatrix> getValidationMatrixes(Project project);

	/**
	 * Creates a new, empty validation matrix in the given project. It is kept in the client until
	 * it is committed.
	 * 
	 * @param project the project
	 * @return the new matrix
	 * @throws MissingRightException if the user lacks the validation matrix manager role
	 */
	ValidationMatrix createValidationMatrix(Project project) throws MissingRightException;

	/**
	 * Returns true if the current user holds the validation matrix manager role in the given
	 * project. A server project asks the server; in a local project the role is always granted.
	 * 
	 * @param project the project
	 * @return whether the user may change validation matrices
	 */
	boolean hasUserValidationMatrixManagerRole(Project project);

}
