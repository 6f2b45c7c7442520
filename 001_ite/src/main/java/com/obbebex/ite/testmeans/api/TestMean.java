package com.obbebex.ite.testmeans.api;

import com.obbebex.ite.model.common.api.IteTreeItem;
import com.obbebex.ite.model.common.api.exception.MissingRightException;

import java.util.List;

/**
 * A test mean (a means by which requirements are verified, e.g. a test bench). Test means form a
 * tree; {@link #getName()}, {@link #getChilds()}, {@link #getParent()} and {@link #hasChilds()}
 * are those of the tree item.
 */
public interface TestMean extends IteTreeItem {

	/**
	 * Sets the name.
	 * 
	 * @param name the new name
	 */
	void setName(String name);

	/**
	 * Returns the alias (a short name).
	 * 
	 * @return the alias, or null if none is set
	 */
	String getAlias();

	/**
	 * Sets the alias.
	 * 
	 * @param alias the new alias
	 */
	void setAlias(String alias);

	/**
	 * Returns the number of the test mean.
	 * 
	 * @return the number
	 */
	int getNumber();

	/**
	 * Sets the number of the test mean.
	 * 
	 * @param number the new number
	 */
	void setNumber(int number);

	/**
	 * Sets the description.
	 * 
	 * @param description the new description
	 */
	void setDescription(String description);

	/**
	 * Moves this test mean under the given parent.
	 * 
	 * @param parent the new parent, or null to make it a root test mean
	 * @throws MissingRightException if the user lacks the test mean manager role
	 * @throws IllegalArgumentException if the parent is this test mean, one of its descendants or
	 *             a test mean of another project
	 */
	void setParentMean(TestMean parent) throws MissingRightException;

	/**
	 * Returns the child test means.
	 * 
	 * @return the children, an empty list if there are none
	 */
	@Override
	List<? extends TestMean> getChilds();

	/**
	 * Returns the parent test mean.
	 * 
	 * @return the parent, or null for a root test mean
	 */
	@Override
	TestMean getParent();

}
