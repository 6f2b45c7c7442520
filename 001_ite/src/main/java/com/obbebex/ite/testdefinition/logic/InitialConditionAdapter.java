package com.obbebex.ite.testdefinition.logic;

import com.obbebex.ite.model.common.api.exception.MissingRightException;
import com.obbebex.ite.model.common.api.exception.NotUniqueException;
import com.obbebex.ite.testdefinition.api.InitialCondition;
import com.obbebex.ite.testdefinition.server.api.InitialConditionDefaultSetContent;
import com.obbebex.ite.testdefinition.server.api.InitialConditionDefaultSetContent.Condition;

import java.util.Objects;

/**
 * An initial condition of a default set, named by its id in the set; it reads the version of the
 * set its server last returned, and each change is sent to the server at once.
 */
public class InitialConditionAdapter implements InitialCondition {

	private final DefaultSetAdapter defaultSet;

	private final long id;

	InitialConditionAdapter(DefaultSetAdapter defaultSet, long id) {
		this.defaultSet = defaultSet;
		this.id = id;
	}

	long getId() {
		return id;
	}

	/**
	 * @return the initial condition in the content, read anew or a copy to change.
	 */
	private Condition find(InitialConditionDefaultSetContent content) {
		Condition condition = content.getCondition(id);
		if (condition == null) {
			throw new IllegalStateException("The initial condition " + id + " is no longer in " + defaultSet + ".");
		}
		return condition;
	}

	@Override
	public String getName() {
		return find(defaultSet.getContent()).getName();
	}

	/**
	 * @throws NotUniqueException
	 *             if another initial condition of the set has this name
	 */
	@Override
	public void setName(String name) throws NotUniqueException {
		InitialConditionDefaultSetContent content = defaultSet.getContent();
		for (Condition other : content.getConditions()) {
			if (other.getId() != id && name != null && name.equals(other.getName())) {
				throw new NotUniqueException("The default set " + defaultSet.getName()
						+ " has an initial condition named " + name + ".", 0);
			}
		}
		Condition condition = find(content);
		if (!Objects.equals(name, condition.getName())) {
			condition.setName(name);
			defaultSet.update(content, "initialConditions", this);
		}
	}

	@Override
	public String getValue() {
		return find(defaultSet.getContent()).getValue();
	}

	/**
	 * @throws MissingRightException
	 *             if the user lacks the default set manager role
	 */
	@Override
	public void setValue(String value) throws MissingRightException {
		defaultSet.getManager().checkRole();
		InitialConditionDefaultSetContent content = defaultSet.getContent();
		Condition condition = find(content);
		if (!Objects.equals(value, condition.getValue())) {
			condition.setValue(value);
			defaultSet.update(content, "initialConditions", this);
		}
	}

	@Override
	public String getUnit() {
		return find(defaultSet.getContent()).getUnit();
	}

	/**
	 * @throws MissingRightException
	 *             if the user lacks the default set manager role
	 */
	@Override
	public void setUnit(String unit) throws MissingRightException {
		defaultSet.getManager().checkRole();
		InitialConditionDefaultSetContent content = defaultSet.getContent();
		Condition condition = find(content);
		if (!Objects.equals(unit, condition.getUnit())) {
			condition.setUnit(unit);
			defaultSet.update(content, "initialConditions", this);
		}
	}
}
