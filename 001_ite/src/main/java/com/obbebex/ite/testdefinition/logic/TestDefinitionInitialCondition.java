package com.obbebex.ite.testdefinition.logic;

import com.obbebex.ite.model.common.api.exception.MissingRightException;
import com.obbebex.ite.model.common.api.exception.NotUniqueException;
import com.obbebex.ite.testdefinition.api.InitialCondition;

/**
 * An initial condition of a test definition: the initial condition of its default set, with the
 * value and unit the test definition sets itself (the set's ones until it does). The test
 * definition keeps them with its uncommitted changes.
 */
class TestDefinitionInitialCondition implements InitialCondition {

	private final TestDefinitionAdapter testDefinition;

	private final InitialConditionAdapter condition;

	TestDefinitionInitialCondition(TestDefinitionAdapter testDefinition, InitialConditionAdapter condition) {
		this.testDefinition = testDefinition;
		this.condition = condition;
	}

	@Override
	public String getName() {
		return condition.getName();
	}

	/**
	 * Renames the initial condition of the default set.
	 */
	@Override
	public void setName(String name) throws NotUniqueException {
		condition.setName(name);
	}

	@Override
	public String getValue() {
		long id = condition.getId();
		return testDefinition.hasOwnValue(id) ? testDefinition.getOwnValue(id) : condition.getValue();
	}

	/**
	 * @throws MissingRightException
	 *             if the user lacks the test definition manager role
	 */
	@Override
	public void setValue(String value) throws MissingRightException {
		testDefinition.checkRole();
		testDefinition.setOwnValue(condition.getId(), value);
	}

	@Override
	public String getUnit() {
		long id = condition.getId();
		return testDefinition.hasOwnUnit(id) ? testDefinition.getOwnUnit(id) : condition.getUnit();
	}

	/**
	 * @throws MissingRightException
	 *             if the user lacks the test definition manager role
	 */
	@Override
	public void setUnit(String unit) throws MissingRightException {
		testDefinition.checkRole();
		testDefinition.setOwnUnit(condition.getId(), unit);
	}
}
