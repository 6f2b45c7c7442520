package com.obbebex.ite.testcase.api;

import com.obbebex.ite.model.common.api.document.DocumentPart;
import com.obbebex.ite.procedure.api.Procedure;
import com.obbebex.ite.testdefinition.api.TestDefinition;

/**
 * A test case, a part of a {@link TestCaseDocument}. It joins a test definition and the
 * procedure that carries it out.
 */
public interface TestCase extends DocumentPart {

	/**
	 * Returns the test definition of this test case.
	 * 
	 * @return the test definition
	 */
	TestDefinition getTestDefinition();

	/**
	 * Returns the procedure of this test case.
	 * 
	 * @return the procedure, or null if there is none
	 */
	Procedure getProcedure();

}
