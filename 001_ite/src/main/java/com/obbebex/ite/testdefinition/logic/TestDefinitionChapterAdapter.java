package com.obbebex.ite.testdefinition.logic;

import com.obbebex.ite.common.util.NullSafeHelper;
import com.obbebex.ite.model.common.api.document.DocumentPart;
import com.obbebex.ite.model.common.api.document.DocumentStructureEvent;
import com.obbebex.ite.model.common.api.document.DocumentText;
import com.obbebex.ite.model.common.api.document.FormatedDocumentText;
import com.obbebex.ite.model.event.util.EventFactory;
import com.obbebex.ite.testdefinition.api.TestDefinitionChapter;
import com.obbebex.ite.testdefinition.server.api.TestDefinitionElementContent;
import com.obbebex.ite.testdefinition.server.api.TestDefinitionElementTransferable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * A chapter of a test definition document: a title and the parts it holds, in order.
 */
public class TestDefinitionChapterAdapter extends AbstractTestDefinitionPart<TestDefinitionChapter> implements
		TestDefinitionChapter {

	private final List<AbstractTestDefinitionPart<?>> children = new ArrayList<AbstractTestDefinitionPart<?>>();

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
	protected TestDefinitionElementContent.Type getType() {
		return TestDefinitionElementContent.Type.CHAPTER;
	}

	@Override
	protected AbstractTestDefinitionPart<?> createVersionAdapter(TestDefinitionElementTransferable version) {
		return new TestDefinitionChapterAdapter(manager, getDocument(), version);
	}

	@Override
	public Class<?> getElementClass() {
		return TestDefinitionChapter.class;
	}

	@Override
	public String getName() {
		return NullSafeHelper.toString(getTitle());
	}

	public String getTitle() {
		return content().getTitle();
	}

	public void setTitle(String title) {
		edit().setTitle(title);
		changed("title", title);
	}

	// ------------------------------------------------------------------ children

	/**
	 * @return the parts of this chapter itself, in order.
	 */
	List<AbstractTestDefinitionPart<?>> getChildList() {
		getDocument().checkLoaded();
		return children;
	}

	@Override
	public List<? extends DocumentPart> getChilds() {
		return Collections.unmodifiableList(new ArrayList<AbstractTestDefinitionPart<?>>(getChildList()));
	}

	@Override
	public List<TestDefinitionChapterAdapter> getSubChapters() {
		List<TestDefinitionChapterAdapter> chapters = new ArrayList<TestDefinitionChapterAdapter>();
		for (AbstractTestDefinitionPart<?> child : getChildList()) {
			if (child instanceof TestDefinitionChapterAdapter) {
				chapters.add((TestDefinitionChapterAdapter) child);
			}
		}
		return chapters;
	}

	@Override
	public TestDefinitionChapterAdapter createDocumentChapter() {
		return add(new TestDefinitionChapterAdapter(manager, getDocument()));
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

	/**
	 * Adds a new part at the end of this chapter with a free part id of the document.
	 */
	private <P extends AbstractTestDefinitionPart<?>> P add(P part) {
		part.initializeDocumentId(getDocument().nextPartId());
		part.setParent(this);
		getChildList().add(part);
		fireEvent(EventFactory.createObjectCreatedEvent(part));
		getDocument().structureChanged(part, this, null, DocumentStructureEvent.Type.ADD);
		return part;
	}

	/**
	 * Orders the parts of this chapter: the given ones first, in the given order, then the others
	 * as they were.
	 */
	@Override
	public void setOrder(List<? extends DocumentPart> parts) {
		List<AbstractTestDefinitionPart<?>> ordered = new ArrayList<AbstractTestDefinitionPart<?>>();
		for (DocumentPart part : parts) {
			if (getChildList().contains(part) && !ordered.contains(part)) {
				ordered.add((AbstractTestDefinitionPart<?>) part);
			}
		}
		for (AbstractTestDefinitionPart<?> child : getChildList()) {
			if (!ordered.contains(child)) {
				ordered.add(child);
			}
		}
		children.clear();
		children.addAll(ordered);
		getDocument().structureChanged(this, this, this, DocumentStructureEvent.Type.REORDER);
	}

	// ------------------------------------------------------------------ numbering

	@Override
	public String getChapter() {
		StringBuilder chapter = new StringBuilder();
		for (Integer number : getChapterNumbering()) {
			if (chapter.length() > 0) {
				chapter.append('.');
			}
			chapter.append(number);
		}
		return chapter.toString();
	}

	/**
	 * @return the position of each chapter from the top level down to this one among the chapters
	 *         of its parent, counted from 1; empty for the document.
	 */
	@Override
	public List<Integer> getChapterNumbering() {
		List<Integer> numbering = new ArrayList<Integer>();
		TestDefinitionChapterAdapter chapter = this;
		while (chapter.getParent() != null) {
			numbering.add(0, Integer.valueOf(chapter.getParent().getSubChapters().indexOf(chapter) + 1));
			chapter = chapter.getParent();
		}
		return numbering;
	}

	@Override
	public int getChapterLevel() {
		return getDocument().getTreeCache().getTreeDepth(this);
	}
}
