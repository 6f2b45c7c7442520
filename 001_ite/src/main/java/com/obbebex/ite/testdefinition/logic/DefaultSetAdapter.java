package com.obbebex.ite.testdefinition.logic;

import com.obbebex.ite.model.common.api.exception.MissingRightException;
import com.obbebex.ite.testdefinition.api.InitialCondition;
import com.obbebex.ite.testdefinition.api.InitialConditionDefaultSet;
import com.obbebex.ite.testdefinition.server.api.InitialConditionDefaultSetContent;
import com.obbebex.ite.testdefinition.server.api.InitialConditionDefaultSetContent.Condition;
import com.obbebex.ite.testdefinition.server.api.InitialConditionDefaultSetTransferable;

import java.util.ArrayList;
import java.util.List;

/**
 * A default set of a project: the version its server last returned. Each change is sent to the
 * server at once through the {@link DefaultSetManager} of the project, which fires a property
 * change named after the property ("name", "description", "initialConditions").
 */
public class DefaultSetAdapter implements InitialConditionDefaultSet {

	private final DefaultSetManager manager;

	private volatile InitialConditionDefaultSetTransferable transferable;

	DefaultSetAdapter(DefaultSetManager manager, InitialConditionDefaultSetTransferable transferable) {
		this.manager = manager;
		this.transferable = transferable;
	}

	DefaultSetManager getManager() {
		return manager;
	}

	InitialConditionDefaultSetTransferable getTransferable() {
		return transferable;
	}

	void setTransferable(InitialConditionDefaultSetTransferable transferable) {
		this.transferable = transferable;
	}

	long getId() {
		return transferable.getId();
	}

	/**
	 * @return the content of the version the server last returned, a copy to change.
	 */
	InitialConditionDefaultSetContent getContent() {
		return transferable.getContent();
	}

	/**
	 * Sends the changed content to the server.
	 */
	void update(InitialConditionDefaultSetContent content, String propertyName, Object value) {
		manager.update(this, content, propertyName, value);
	}

	@Override
	public String getName() {
		return getContent().getName();
	}

	@Override
	public void setName(String name) {
		InitialConditionDefaultSetContent content = getContent();
		content.setName(name);
		update(content, "name", name);
	}

	@Override
	public void setDescription(String description) {
		InitialConditionDefaultSetContent content = getContent();
		content.setDescription(description);
		update(content, "description", description);
	}

	@Override
	public long getProjectId() {
		return manager.getProjectId();
	}

	@Override
	public List<InitialConditionAdapter> getInitialConditions() {
		List<InitialConditionAdapter> conditions = new ArrayList<InitialConditionAdapter>();
		for (Condition condition : getContent().getConditions()) {
			conditions.add(new InitialConditionAdapter(this, condition.getId()));
		}
		return conditions;
	}

	/**
	 * The server gives the new initial condition its id.
	 */
	@Override
	public InitialConditionAdapter createInitialCondition() {
		InitialConditionDefaultSetContent content = getContent();
		content.getConditions().add(new Condition(0, null, null, null));
		update(content, "initialConditions", null);
		List<Condition> conditions = getContent().getConditions();
		return new InitialConditionAdapter(this, conditions.get(conditions.size() - 1).getId());
	}

	/**
	 * The given initial conditions come first, in the given order, then the others as they were.
	 */
	@Override
	public void setInitialConditionOrder(List<? extends InitialCondition> initialConditions)
			throws MissingRightException {
		manager.checkRole();
		InitialConditionDefaultSetContent content = getContent();
		List<Condition> ordered = new ArrayList<Condition>();
		for (InitialCondition initialCondition : initialConditions) {
			Condition condition = content.getCondition(((InitialConditionAdapter) initialCondition).getId());
			if (condition != null && !ordered.contains(condition)) {
				ordered.add(condition);
			}
		}
		for (Condition condition : content.getConditions()) {
			if (!ordered.contains(condition)) {
				ordered.add(condition);
			}
		}
		if (!ordered.equals(content.getConditions())) {
			content.getConditions().clear();
			content.getConditions().addAll(ordered);
			update(content, "initialConditions", initialConditions);
		}
	}

	@Override
	public String toString() {
		return "DefaultSet[" + getId() + ", " + getName() + "]";
	}
}
