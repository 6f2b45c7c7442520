package com.obbebex.ite.testdefinition.api;

import com.obbebex.ite.model.common.api.attributes.AttributeProvider;
import com.obbebex.ite.model.common.api.document.DocumentPart;
import com.obbebex.ite.model.common.api.file.AttachedFileProvider;
import com.obbebex.ite.testmeans.api.TestMean;

import java.util.List;

/**
 * A test definition, a part of a {@link TestDefinitionDocument}. It carries generic attributes
 * and attached files, names the test mean it is run with, links to the requirements it verifies
 * and has the initial conditions of its assigned default set.
 */
public interface TestDefinition extends DocumentPart, AttributeProvider, AttachedFileProvider {

	/**
	 * Returns the id of the test definition, its part id in its document ({@link #getDocumentId()}).
	 * 
	 * @return the test definition id
	 */
	int getTestDefinitionId();

	/**
	 * Returns the chapter number of the test definition in its document, e.g. "2.1.3".
	 * 
	 * @return the chapter number
	 */
	String getChapter();

	/**
	 * Returns the description (the name of the test definition).
	 * 
	 * @return the description, an empty text if none is set
	 */
	String getDescription();

	/**
	 * Sets the description.
	 * 
	 * @param description the new description
	 */
	void setDescription(String description);

	/**
	 * Returns the text of the test definition.
	 * 
	 * @return the text, an empty text if none is set
	 */
	String getTestDefinitionText();

	/**
	 * Sets the text of the test definition.
	 * 
	 * @param testDefinitionText the new text
	 */
	void setTestDefinitionText(String testDefinitionText);

	/**
	 * Returns the test mean the test definition is run with.
	 * 
	 * @return the test mean, or null if none is set
	 */
	TestMean getTestMean();

	/**
	 * Sets the test mean the test definition is run with.
	 * 
	 * @param testMean the test mean, or null for none
	 */
	void setTestMean(TestMean testMean);

	/**
	 * Returns the links of this test definition to requirements.
	 * 
	 * @return the requirement linking
	 */
	TestDefinitionRequirementLinking getRequirementLinking();

	/**
	 * Returns the default set assigned to this test definition.
	 * 
	 * @return the default set, or null if none is assigned
	 */
	InitialConditionDefaultSet getDefaultSet();

	/**
	 * Assigns a default set. The test definition then has one initial condition for each initial
	 * condition of the set.
	 * 
	 * @param defaultSet the default set
	 */
	void assignDefaultSet(InitialConditionDefaultSet defaultSet);

	/**
	 * Returns the initial conditions of this test definition, in the order of its default set.
	 * 
	 * @return the initial conditions, an empty list if no default set is assigned
	 */
	List<? extends InitialCondition> getInitialConditions();

}
