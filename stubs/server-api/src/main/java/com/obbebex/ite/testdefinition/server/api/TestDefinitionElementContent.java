/*
 * Stand-in for the ITE server's API: the content of one version of an element of a test
 * definition document, as the client sends it with a commit and receives it with a version.
 */
package com.obbebex.ite.testdefinition.server.api;

import com.obbebex.ite.common.server.api.DocumentElementContent;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Objects;
import java.util.TreeMap;

/**
 * The data of a test definition document, chapter or test definition. Each type uses the fields
 * its model element has: a document its title, alias, description, meta data and flags; a chapter
 * its title; a test definition its description (its name), text, test mean, requirement links,
 * default set with its own initial condition values and units, and the procedure link of its test
 * case. The part id is the element's id in its document (the test definition id of a test
 * definition).
 */
public class TestDefinitionElementContent extends DocumentElementContent {

	private static final long serialVersionUID = 1L;

	/**
	 * The type of the element.
	 */
	public enum Type {
		DOCUMENT, CHAPTER, TEST_DEFINITION
	}

	private Type type;
	private boolean onlyOneProcedureAllowed;
	private Long testMeanId;
	/** Element id of each linked requirement, mapped to the id of the linked version. */
	private LinkedHashMap<Long, Long> requirementLinks = new LinkedHashMap<Long, Long>();
	private Long defaultSetId;
	/** The test definition's own value of an initial condition of its default set, by its id. */
	private TreeMap<Long, String> initialConditionValues = new TreeMap<Long, String>();
	/** The test definition's own unit of an initial condition of its default set, by its id. */
	private TreeMap<Long, String> initialConditionUnits = new TreeMap<Long, String>();
	private Long procedureId;
	private Long procedureVersionId;

	public TestDefinitionElementContent(Type type) {
		this.type = type;
	}

	@Override
	public TestDefinitionElementContent copy() {
		TestDefinitionElementContent copy = new TestDefinitionElementContent(type);
		copyTo(copy);
		copy.onlyOneProcedureAllowed = onlyOneProcedureAllowed;
		copy.testMeanId = testMeanId;
		copy.requirementLinks.putAll(requirementLinks);
		copy.defaultSetId = defaultSetId;
		copy.initialConditionValues.putAll(initialConditionValues);
		copy.initialConditionUnits.putAll(initialConditionUnits);
		copy.procedureId = procedureId;
		copy.procedureVersionId = procedureVersionId;
		return copy;
	}

	public Type getType() {
		return type;
	}

	@Override
	public boolean isDocument() {
		return type == Type.DOCUMENT;
	}

	public boolean isOnlyOneProcedureAllowed() {
		return onlyOneProcedureAllowed;
	}

	public void setOnlyOneProcedureAllowed(boolean onlyOneProcedureAllowed) {
		this.onlyOneProcedureAllowed = onlyOneProcedureAllowed;
	}

	/**
	 * @return the id of the test mean, or null for none.
	 */
	public Long getTestMeanId() {
		return testMeanId;
	}

	public void setTestMeanId(Long testMeanId) {
		this.testMeanId = testMeanId;
	}

	/**
	 * @return the requirement links itself (changes go into this content).
	 */
	public Map<Long, Long> getRequirementLinks() {
		return requirementLinks;
	}

	/**
	 * @return the id of the default set, or null for none.
	 */
	public Long getDefaultSetId() {
		return defaultSetId;
	}

	public void setDefaultSetId(Long defaultSetId) {
		this.defaultSetId = defaultSetId;
	}

	/**
	 * @return the own values itself (changes go into this content).
	 */
	public Map<Long, String> getInitialConditionValues() {
		return initialConditionValues;
	}

	/**
	 * @return the own units itself (changes go into this content).
	 */
	public Map<Long, String> getInitialConditionUnits() {
		return initialConditionUnits;
	}

	/**
	 * @return the element id of the procedure of the test case, or null for none.
	 */
	public Long getProcedureId() {
		return procedureId;
	}

	public void setProcedureId(Long procedureId) {
		this.procedureId = procedureId;
	}

	/**
	 * @return the id of the linked procedure version, or null for its latest version.
	 */
	public Long getProcedureVersionId() {
		return procedureVersionId;
	}

	public void setProcedureVersionId(Long procedureVersionId) {
		this.procedureVersionId = procedureVersionId;
	}

	/**
	 * Equal contents hold the same values.
	 */
	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (!(obj instanceof TestDefinitionElementContent)) {
			return false;
		}
		TestDefinitionElementContent other = (TestDefinitionElementContent) obj;
		return type == other.type && equalsContent(other) && onlyOneProcedureAllowed == other.onlyOneProcedureAllowed
				&& Objects.equals(testMeanId, other.testMeanId) && requirementLinks.equals(other.requirementLinks)
				&& Objects.equals(defaultSetId, other.defaultSetId)
				&& initialConditionValues.equals(other.initialConditionValues)
				&& initialConditionUnits.equals(other.initialConditionUnits)
				&& Objects.equals(procedureId, other.procedureId)
				&& Objects.equals(procedureVersionId, other.procedureVersionId);
	}

	@Override
	public int hashCode() {
		return Objects.hash(type, Integer.valueOf(getDocumentPartId()), getTitle(), getDescription(), getText());
	}
}
