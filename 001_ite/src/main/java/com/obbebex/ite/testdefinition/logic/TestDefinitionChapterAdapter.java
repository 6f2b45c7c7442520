package com.obbebex.ite.testdefinition.logic;

import com.obbebex.ite.model.common.api.document.DocumentText;
import com.obbebex.ite.model.common.api.document.FormatedDocumentText;
import com.obbebex.ite.model.document.util.AbstractChapterAdapter;
import com.obbebex.ite.testdefinition.api.TestDefinitionChapter;
import com.obbebex.ite.testdefinition.server.api.TestDefinitionElementContent;
import com.obbebex.ite.testdefinition.server.api.TestDefinitionElementTransferable;

/**
 * A chapter of a test definition document: a title and the parts it holds, in order.
 */
public class TestDefinitionChapterAdapter extends
		AbstractChapterAdapter<TestDefinitionManager, TestDefinitionDocumentAdapter, TestDefinitionChapter,
		TestDefinitionElementContent, TestDefinitionElementTransferable, TestDefinitionChapter> implements
		TestDefinitionChapter {

	/**
	 * Creates a new, uncommitted chapter.
	 */
	TestDefinitionChapterAdapter(TestDefinitionManager manager, TestDefinitionDocumentAdapter document) {
		super(manager, document);
	}

	/**
	 * Creates the chapter of a committed version.
	 */
	TestDefinitionChapterAdapter(TestDefinitionManager manager, TestDefinitionDocumentAdapter document,
			TestDefinitionElementTransferable version) {
		super(manager, document, version);
	}

	@Override
	protected TestDefinitionElementContent createContent() {
		return new TestDefinitionElementContent(TestDefinitionElementContent.Type.CHAPTER);
	}

	@Override
	protected TestDefinitionChapterAdapter createVersionAdapter(TestDefinitionElementTransferable version) {
		return new TestDefinitionChapterAdapter(manager, getDocument(), version);
	}

	@Override
	public Class<?> getElementClass() {
		return TestDefinitionChapter.class;
	}

	/**
	 * Creates a new test definition at the end of this chapter.
	 */
	public TestDefinitionAdapter createTestDefinition() {
		return add(new TestDefinitionAdapter(manager, getDocument()));
	}

	/**
	 * A test definition document holds chapters and test definitions only.
	 */
	@Override
	public FormatedDocumentText createFormatedDocumentText() {
		throw new UnsupportedOperationException("A test definition document holds no texts.");
	}

	/**
	 * A test definition document holds chapters and test definitions only.
	 */
	@Override
	public DocumentText createDocumentText() {
		throw new UnsupportedOperationException("A test definition document holds no texts.");
	}
}
