package com.obbebex.ite.testdefinition.api;

import com.obbebex.ite.model.common.api.exception.MissingRightException;

import java.util.List;

/**
 * A default set: a named, ordered set of {@link InitialCondition}s of a project that test
 * definitions are assigned to.
 */
public interface InitialConditionDefaultSet {

	/**
	 * Returns the name.
	 * 
	 * @return the name
	 */
	String getName();

	/**
	 * Sets the name.
	 * 
	 * @param name the new name
	 */
	void setName(String name);

	/**
	 * Sets the description.
	 * 
	 * @param description the new description
	 */
	void setDescription(String description);

	/**
	 * Returns the id of the project the default set belongs to.
	 * 
	 * @return the project id
	 */
	long getProjectId();

	/**
	 * Returns the initial conditions of this set in their order.
	 * 
	 * @return the initial conditions, an empty list if there are none
	 */
	List<? extends InitialCondition> getInitialConditions();

	/**
	 * Creates a new initial condition at the end of this set.
	 * 
	 * @return the new initial condition
	 */
	InitialCondition createInitialCondition();

	/**
	 * Orders the initial conditions of this set as in the given list.
	 * 
	 * @param initialConditions initial conditions of this set in their new order
	 * @throws MissingRightException if the user lacks the default set manager role
	 */
	void setInitialConditionOrder(List<? extends InitialCondition> initialConditions) throws MissingRightException;

}
