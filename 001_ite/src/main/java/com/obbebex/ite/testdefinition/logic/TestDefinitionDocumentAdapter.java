package com.obbebex.ite.testdefinition.logic;

import com.obbebex.ite.model.common.api.document.DocumentText;
import com.obbebex.ite.model.common.api.document.FormatedDocumentText;
import com.obbebex.ite.model.document.util.AbstractDocumentAdapter;
import com.obbebex.ite.model.document.util.AbstractPartAdapter;
import com.obbebex.ite.testdefinition.api.TestDefinitionChapter;
import com.obbebex.ite.testdefinition.api.TestDefinitionDocument;
import com.obbebex.ite.testdefinition.server.api.TestDefinitionElementContent;
import com.obbebex.ite.testdefinition.server.api.TestDefinitionElementTransferable;

import java.util.ArrayList;
import java.util.List;

/**
 * A test definition document: its own data (title, alias, description, meta data, flags) and, as
 * the root chapter, its parts (see {@link AbstractDocumentAdapter}).
 */
public class TestDefinitionDocumentAdapter extends
		AbstractDocumentAdapter<TestDefinitionManager, TestDefinitionDocumentAdapter, TestDefinitionChapter,
		TestDefinitionElementContent, TestDefinitionElementTransferable, TestDefinitionDocument> implements
		TestDefinitionDocument {

	/**
	 * Creates a new, uncommitted document with an empty title and alias.
	 */
	TestDefinitionDocumentAdapter(TestDefinitionManager manager) {
		super(manager);
	}

	/**
	 * Creates the document of a committed version.
	 *
	 * @param latest
	 *            false for an older version, which shows no parts
	 */
	TestDefinitionDocumentAdapter(TestDefinitionManager manager, TestDefinitionElementTransferable version,
			boolean latest) {
		super(manager, version, latest);
	}

	@Override
	protected TestDefinitionElementContent createContent() {
		return new TestDefinitionElementContent(TestDefinitionElementContent.Type.DOCUMENT);
	}

	@Override
	protected TestDefinitionDocumentAdapter createVersionAdapter(TestDefinitionElementTransferable version) {
		return new TestDefinitionDocumentAdapter(manager, version, false);
	}

	@Override
	public Class<?> getElementClass() {
		return TestDefinitionDocument.class;
	}

	@Override
	public void setOnlyOneProcedureAllowed(boolean onlyOneProcedureAllowed) {
		edit().setOnlyOneProcedureAllowed(onlyOneProcedureAllowed);
		changed("onlyOneProcedureAllowed", Boolean.valueOf(onlyOneProcedureAllowed));
	}

	@Override
	protected AbstractPartAdapter<TestDefinitionManager, TestDefinitionDocumentAdapter, TestDefinitionChapter,
			TestDefinitionElementContent, TestDefinitionElementTransferable, ?> createPart(
			TestDefinitionElementTransferable version) {
		switch (version.getContent().getType()) {
		case CHAPTER:
			return new TestDefinitionChapterAdapter(manager, this, version);
		case TEST_DEFINITION:
			return new TestDefinitionAdapter(manager, this, version);
		default:
			throw new IllegalArgumentException("No part of a document: " + version.getContent().getType());
		}
	}

	@Override
	protected TestDefinitionChapterAdapter createChapter() {
		return new TestDefinitionChapterAdapter(manager, this);
	}

	/**
	 * Creates a new test definition at the end of this document.
	 */
	public TestDefinitionAdapter createTestDefinition() {
		return add(new TestDefinitionAdapter(manager, this));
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

	/**
	 * @return the part ids of the test definitions, in document order.
	 */
	public List<Integer> getTestDefinitionIds() {
		List<Integer> ids = new ArrayList<Integer>();
		for (AbstractPartAdapter<?, ?, ?, ?, ?, ?> part : getAllParts()) {
			if (part instanceof TestDefinitionAdapter) {
				ids.add(Integer.valueOf(part.getDocumentId()));
			}
		}
		return ids;
	}
}
