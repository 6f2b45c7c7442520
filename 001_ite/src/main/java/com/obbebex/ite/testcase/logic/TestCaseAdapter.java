package com.obbebex.ite.testcase.logic;

import com.obbebex.ite.procedure.api.Procedure;
import com.obbebex.ite.testcase.api.TestCase;
import com.obbebex.ite.testdefinition.logic.TestDefinitionAdapter;

/**
 * A test case of a test case document: the test case face of a test definition, joined with the
 * procedure the test definition links for its test case.
 */
public class TestCaseAdapter extends AbstractTestCasePart<TestDefinitionAdapter> implements TestCase {

	TestCaseAdapter(TestCaseServiceImpl service, TestDefinitionAdapter testDefinition) {
		super(service, testDefinition);
	}

	@Override
	public TestDefinitionAdapter getTestDefinition() {
		return part;
	}

	/**
	 * @return the linked version of the procedure, or null if the test definition links none or no
	 *         procedure plug-in is there.
	 */
	@Override
	public Procedure getProcedure() {
		return part.getProcedure();
	}
}
