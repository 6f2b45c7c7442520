package com.obbebex.ite.validationmatrix.api;

import com.obbebex.ite.model.common.api.versioning.Version;
import com.obbebex.ite.requirement.api.Requirement;
import com.obbebex.ite.testmeans.api.TestMean;

import java.util.Set;

/**
 * A validation matrix: it links requirements to the test means that verify them, one
 * {@link ValidationMatrixMark} per linked pair. Changes stay in the client until they are
 * committed ({@link #commitChanges(String, boolean)}).
 */
public interface ValidationMatrix extends Version {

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
	 * Returns the marks of this matrix as a copy, so that the caller may link and unlink while it
	 * goes through them.
	 * 
	 * @return the marks, an empty set if there are none
	 */
	Set<ValidationMatrixMark> getMarks();

	/**
	 * Links the requirement to the test mean.
	 * 
	 * @param requirement the requirement
	 * @param testMean the test mean
	 * @return the mark of the new link
	 */
	ValidationMatrixMark link(Requirement requirement, TestMean testMean);

	/**
	 * Removes the link of the requirement to the test mean.
	 * 
	 * @param requirement the requirement
	 * @param testMean the test mean
	 */
	void unlink(Requirement requirement, TestMean testMean);

	/**
	 * Returns the mark of the link of the requirement to the test mean.
	 * 
	 * @param requirement the requirement
	 * @param testMean the test mean
	 * @return the mark, or null if they are not linked
	 */
	ValidationMatrixMark getMark(Requirement requirement, TestMean testMean);

	/**
	 * Returns the state of the link of the requirement to the test mean.
	 * 
	 * @param requirement the requirement
	 * @param testMean the test mean
	 * @return {@link LinkState#CURRENTLY_LINKED} if they are linked, {@link LinkState#NOT_LINKED}
	 *         otherwise
	 */
	LinkState getLinkState(Requirement requirement, TestMean testMean);

}
