/*
 * Stand-in for the ITE server's API: the content of one version of a validation matrix, as the
 * client sends it with a commit and receives it with a version.
 */
package com.obbebex.ite.validationmatrix.server.api;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/**
 * The data of a validation matrix: its name, its description and its marks, each linking a
 * requirement (by element id) to a test mean (by id) with a description of the verification.
 */
public class ValidationMatrixContent implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * One link of a requirement to a test mean.
	 */
	public static final class Mark implements Serializable {

		private static final long serialVersionUID = 1L;

		private long requirementElementId;
		private long testMeanId;
		private String description;

		public Mark(long requirementElementId, long testMeanId, String description) {
			this.requirementElementId = requirementElementId;
			this.testMeanId = testMeanId;
			this.description = description;
		}

		public long getRequirementElementId() {
			return requirementElementId;
		}

		public void setRequirementElementId(long requirementElementId) {
			this.requirementElementId = requirementElementId;
		}

		public long getTestMeanId() {
			return testMeanId;
		}

		public String getDescription() {
			return description;
		}

		public void setDescription(String description) {
			this.description = description;
		}

		@Override
		public boolean equals(Object obj) {
			if (this == obj) {
				return true;
			}
			if (!(obj instanceof Mark)) {
				return false;
			}
			Mark other = (Mark) obj;
			return requirementElementId == other.requirementElementId && testMeanId == other.testMeanId
					&& Objects.equals(description, other.description);
		}

		@Override
		public int hashCode() {
			return Objects.hash(Long.valueOf(requirementElementId), Long.valueOf(testMeanId));
		}
	}

	private String name;
	private String description;
	private ArrayList<Mark> marks = new ArrayList<Mark>();

	/**
	 * @return a copy that shares no changeable state with this content.
	 */
	public ValidationMatrixContent copy() {
		ValidationMatrixContent copy = new ValidationMatrixContent();
		copy.name = name;
		copy.description = description;
		for (Mark mark : marks) {
			copy.marks.add(new Mark(mark.requirementElementId, mark.testMeanId, mark.description));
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
	 * @return the marks themselves, in the order they were linked.
	 */
	public List<Mark> getMarks() {
		return marks;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (!(obj instanceof ValidationMatrixContent)) {
			return false;
		}
		ValidationMatrixContent other = (ValidationMatrixContent) obj;
		return Objects.equals(name, other.name) && Objects.equals(description, other.description)
				&& marks.equals(other.marks);
	}

	@Override
	public int hashCode() {
		return Objects.hash(name, description);
	}
}
