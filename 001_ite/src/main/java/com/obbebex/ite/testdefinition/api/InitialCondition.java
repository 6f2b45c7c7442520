package com.obbebex.ite.testdefinition.api;

import com.obbebex.ite.model.common.api.exception.MissingRightException;
import com.obbebex.ite.model.common.api.exception.NotUniqueException;

/**
 * An initial condition of a test: a name, a value and a unit. A default set defines the initial
 * conditions; a test definition with that set has its own value for each of them.
 */
public interface InitialCondition {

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
	 * @throws NotUniqueException if another initial condition of the default set has this name
	 */
	void setName(String name) throws NotUniqueException;

	/**
	 * Returns the value.
	 * 
	 * @return the value, or null if none is set
	 */
	String getValue();

	/**
	 * Sets the value.
	 * 
	 * @param value the new value
	 * @throws MissingRightException if the user lacks the right to change it
	 */
	void setValue(String value) throws MissingRightException;

	/**
	 * Returns the unit.
	 * 
	 * @return the unit, or null if none is set
	 */
	String getUnit();

	/**
	 * Sets the unit.
	 * 
	 * @param unit the new unit
	 * @throws MissingRightException if the user lacks the right to change it
	 */
	void setUnit(String unit) throws MissingRightException;

}
