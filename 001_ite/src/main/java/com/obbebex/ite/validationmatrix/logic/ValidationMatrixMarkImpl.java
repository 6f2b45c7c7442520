/*
 * Pairs a requirement with a test mean and forwards every description read and write to the matrix
 * adapter, so the mark itself stores no description and always shows the adapter's current value.
 */
package com.obbebex.ite.validationmatrix.logic;

import com.obbebex.ite.requirement.api.Requirement;
import com.obbebex.ite.testmeans.api.TestMean;
import com.obbebex.ite.validationmatrix.api.ValidationMatrixMark;

import java.util.Objects;

/**
 * A view of the mark of a requirement and a test mean in a matrix: its description is read from
 * and written to the matrix.
 */
public class ValidationMatrixMarkImpl implements ValidationMatrixMark {

	private final ValidationMatrixAdapter matrix;
	private final Requirement requirement;
	private final TestMean testMean;

	ValidationMatrixMarkImpl(ValidationMatrixAdapter matrix, Requirement requirement, TestMean testMean) {
		this.matrix = matrix;
		this.requirement = requirement;
		this.testMean = testMean;
	}

	@Override
	public Requirement getRequirement() {
		return requirement;
	}

	@Override
	public TestMean getTestMean() {
		return testMean;
	}

	@Override
	public String getDescription() {
		return matrix.getMarkDescription(requirement, testMean);
	}

	@Override
	public void setDescription(String description) {
		matrix.setMarkDescription(requirement, testMean, description);
	}

	@Override
	public boolean equals(Object obj) {
		// The instanceof check also makes a null argument unequal.
		if (!(obj instanceof ValidationMatrixMarkImpl)) {
			return false;
		}
		ValidationMatrixMarkImpl other = (ValidationMatrixMarkImpl) obj;
		// The matrix is compared by identity, so marks of different adapter instances never match;
		// hashCode leaves the matrix out, which stays consistent because equal marks share
		// requirement and test mean.
		return matrix == other.matrix && requirement.equals(other.requirement) && testMean.equals(other.testMean);
	}

	@Override
	public int hashCode() {
		return Objects.hash(requirement, testMean);
	}
}
