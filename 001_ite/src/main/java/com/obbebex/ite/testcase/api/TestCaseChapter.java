package com.obbebex.ite.testcase.api;

import com.obbebex.ite.model.common.api.document.DocumentChapter;
import com.obbebex.ite.testdefinition.api.TestDefinitionChapter;

import java.util.List;

/**
 * A chapter of a {@link TestCaseDocument}. It stands for a chapter of the test definition
 * document and holds sub-chapters and test cases.
 */
public interface TestCaseChapter extends DocumentChapter {

	/**
	 * Creates a new sub-chapter at the end of this chapter, with its test definition chapter.
	 * 
	 * @return the new chapter
	 */
	@Override
	TestCaseChapter createDocumentChapter();

	/**
	 * Creates a new test case at the end of this chapter, with its new test definition.
	 * 
	 * @return the new test case
	 */
	TestCase createTestCase();

	/**
	 * Returns the sub-chapters of this chapter.
	 * 
	 * @return the sub-chapters, an empty list if there are none
	 */
	@Override
	List<? extends TestCaseChapter> getSubChapters();

	/**
	 * Returns the test cases directly in this chapter.
	 * 
	 * @return the test cases, an empty list if there are none
	 */
	List<? extends TestCase> getTestCases();

	/**
	 * Returns the chapter this chapter is in; the document itself for a top-level chapter, null
	 * for the document.
	 * 
	 * @return the parent chapter
	 */
	@Override
	TestCaseChapter getParent();

	/**
	 * Returns the chapter of the test definition document this chapter stands for.
	 * 
	 * @return the test definition chapter
	 */
	TestDefinitionChapter getTestDefinitionChapter();

}
