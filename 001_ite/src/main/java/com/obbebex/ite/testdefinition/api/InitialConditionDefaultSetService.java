package com.obbebex.ite.testdefinition.api;

import com.obbebex.ite.model.common.api.async.AsyncService;
import com.obbebex.ite.model.common.api.exception.MissingRightException;
import com.obbebex.ite.model.project.api.Project;

import java.util.List;

/**
 * The service that manages the {@link InitialConditionDefaultSet}s of a project. Its async
 * managers are preloaded with the project, and it fires the model events of its default sets to
 * its listeners.
 */
public interface InitialConditionDefaultSetService extends AsyncService {

	/**
	 * Returns all default sets of the given project, the newly created ones included.
	 * 
	 * @param project the project
	 * @return the default sets, an empty list if there are none
	 */
	List<? extends InitialConditionDefaultSet> getAllDefaultSets(Project project);

	/**
	 * Creates a new, empty default set in the given project.
	 * 
	 * @param project the project
	 * @return the new default set
	 * @throws MissingRightException if the user lacks the default set manager role
	 */
	InitialConditionDefaultSet createDefaultSet(Project project) throws MissingRightException;

}
