package com.obbebex.ite.testdefinition.api;

import com.obbebex.ite.model.common.api.attributes.AttributeProvider;
import com.obbebex.ite.model.common.api.document.Document;

/**
 * A test definition document: the root chapter of its chapters and test definitions. It carries
 * generic attributes. Each test case document is built on one test definition document.
 */
public interface TestDefinitionDocument extends Document, TestDefinitionChapter, AttributeProvider {

	/**
	 * Sets whether a test definition of this document may have only one procedure.
	 * 
	 * @param onlyOneProcedureAllowed true to allow one procedure per test definition only
	 */
	void setOnlyOneProcedureAllowed(boolean onlyOneProcedureAllowed);

}
