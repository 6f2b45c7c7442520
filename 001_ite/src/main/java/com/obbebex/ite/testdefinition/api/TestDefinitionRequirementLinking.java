package com.obbebex.ite.testdefinition.api;

import com.obbebex.ite.requirement.api.Requirement;

/**
 * The links of a {@link TestDefinition} to the requirements it verifies.
 */
public interface TestDefinitionRequirementLinking {

	/**
	 * Returns true if the test definition is linked to the given requirement.
	 * 
	 * @param requirement the requirement
	 * @return whether it is linked
	 */
	boolean isLinked(Requirement requirement);

	/**
	 * Links the test definition to the given requirement version.
	 * 
	 * @param requirement the requirement version
	 */
	void link(Requirement requirement);

}
