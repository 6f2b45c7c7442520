package com.obbebex.ite.validationmatrix.api;

import com.obbebex.ite.requirement.api.Requirement;
import com.obbebex.ite.testmeans.api.TestMean;

/**
 * One link of a {@link ValidationMatrix}: a requirement, the test mean that verifies it and a
 * description of the verification.
 */
public interface ValidationMatrixMark {

	/**
	 * Returns the linked requirement.
	 * 
	 * @return the requirement
	 */
	Requirement getRequirement();

	/**
	 * Returns the linked test mean.
	 * 
	 * @return the test mean
	 */
	TestMean getTestMean();

	/**
	 * Returns the description of the verification.
	 * 
	 * @return the description, an empty text if none is set
	 */
	String getDescription();

	/**
	 * Sets the description of the verification. It is a change of the matrix.
	 * 
	 * @param description the new description
	 */
	void setDescription(String description);

}
