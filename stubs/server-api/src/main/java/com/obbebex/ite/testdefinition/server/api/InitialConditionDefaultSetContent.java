/*
 * Stand-in for the ITE server's API: the content of one version of an initial condition default
 * set.
 */
package com.obbebex.ite.testdefinition.server.api;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/**
 * The data of a default set: its name, description and initial conditions in their order.
 */
public class InitialConditionDefaultSetContent implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * An initial condition of the set: its id (0 or less until the server gave it one), name, unit
	 * and default value.
	 */
	public static final class Condition implements Serializable {

		private static final long serialVersionUID = 1L;

		private long id;
		private String name;
		private String unit;
		private String value;

		public Condition(long id, String name, String unit, String value) {
			this.id = id;
			this.name = name;
			this.unit = unit;
			this.value = value;
		}

		public Condition copy() {
			return new Condition(id, name, unit, value);
		}

		public long getId() {
			return id;
		}

		public void setId(long id) {
			this.id = id;
		}

		public String getName() {
			return name;
		}

		public void setName(String name) {
			this.name = name;
		}

		public String getUnit() {
			return unit;
		}

		public void setUnit(String unit) {
			this.unit = unit;
		}

		public String getValue() {
			return value;
		}

		public void setValue(String value) {
			this.value = value;
		}

		@Override
		public boolean equals(Object obj) {
			if (!(obj instanceof Condition)) {
				return false;
			}
			Condition other = (Condition) obj;
			return id == other.id && Objects.equals(name, other.name) && Objects.equals(unit, other.unit)
					&& Objects.equals(value, other.value);
		}

		@Override
		public int hashCode() {
			return Objects.hash(Long.valueOf(id), name);
		}
	}

	private String name;
	private String description;
	private ArrayList<Condition> conditions = new ArrayList<Condition>();

	/**
	 * @return a copy that shares no changeable state with this content.
	 */
	public InitialConditionDefaultSetContent copy() {
		InitialConditionDefaultSetContent copy = new InitialConditionDefaultSetContent();
		copy.name = name;
		copy.description = description;
		for (Condition condition : conditions) {
			copy.conditions.add(condition.copy());
		}
		return copy;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	/**
	 * @return the initial conditions itself, in their order (changes go into this content).
	 */
	public List<Condition> getConditions() {
		return conditions;
	}

	/**
	 * @return the initial condition with the id, or null.
	 */
	public Condition getCondition(long id) {
		for (Condition condition : conditions) {
			if (condition.getId() == id) {
				return condition;
			}
		}
		return null;
	}

	@Override
	public boolean equals(Object obj) {
		if (!(obj instanceof InitialConditionDefaultSetContent)) {
			return false;
		}
		InitialConditionDefaultSetContent other = (InitialConditionDefaultSetContent) obj;
		return Objects.equals(name, other.name) && Objects.equals(description, other.description)
				&& conditions.equals(other.conditions);
	}

	@Override
	public int hashCode() {
		return Objects.hash(name, description);
	}
}
