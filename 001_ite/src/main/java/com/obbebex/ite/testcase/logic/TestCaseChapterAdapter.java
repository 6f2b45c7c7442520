package com.obbebex.ite.testcase.logic;

import com.obbebex.ite.model.common.api.document.DocumentChapter;
import com.obbebex.ite.model.common.api.document.DocumentPart;
import com.obbebex.ite.model.common.api.document.DocumentText;
import com.obbebex.ite.model.common.api.document.FormatedDocumentText;
import com.obbebex.ite.model.document.util.AbstractChapterAdapter;
import com.obbebex.ite.model.document.util.AbstractPartAdapter;
import com.obbebex.ite.model.event.util.EventFactory;
import com.obbebex.ite.testcase.api.TestCaseChapter;
import com.obbebex.ite.testdefinition.api.TestDefinitionChapter;
import com.obbebex.ite.testdefinition.logic.TestDefinitionAdapter;
import com.obbebex.ite.testdefinition.logic.TestDefinitionChapterAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * A chapter of a test case document: the test case face of a chapter of the test definition
 * document. Its sub-chapters and test cases are those of the test definition chapter.
 */
public class TestCaseChapterAdapter extends AbstractTestCasePart<AbstractChapterAdapter<?, ?, ?, ?, ?, ?>> implements
		TestCaseChapter {

	/**
	 * @param chapter
	 *            a test definition chapter, or the test definition document of a test case document
	 */
	TestCaseChapterAdapter(TestCaseServiceImpl service, AbstractChapterAdapter<?, ?, ?, ?, ?, ?> chapter) {
		super(service, chapter);
	}

	@Override
	public TestDefinitionChapter getTestDefinitionChapter() {
		return (TestDefinitionChapter) part;
	}

	@Override
	public String getTitle() {
		return part.getTitle();
	}

	@Override
	public void setTitle(String title) {
		part.setTitle(title);
	}

	@Override
	public String getChapter() {
		return part.getChapter();
	}

	@Override
	public List<Integer> getChapterNumbering() {
		return part.getChapterNumbering();
	}

	@Override
	public int getChapterLevel() {
		return part.getChapterLevel();
	}

	@Override
	public List<TestCaseChapterAdapter> getSubChapters() {
		List<TestCaseChapterAdapter> chapters = new ArrayList<TestCaseChapterAdapter>();
		for (DocumentChapter chapter : part.getSubChapters()) {
			chapters.add((TestCaseChapterAdapter) service.getFace((AbstractPartAdapter<?, ?, ?, ?, ?, ?>) chapter));
		}
		return chapters;
	}

	@Override
	public List<TestCaseAdapter> getTestCases() {
		List<TestCaseAdapter> testCases = new ArrayList<TestCaseAdapter>();
		for (DocumentPart child : part.getChilds()) {
			if (child instanceof TestDefinitionAdapter) {
				testCases.add((TestCaseAdapter) service.getFace((TestDefinitionAdapter) child));
			}
		}
		return testCases;
	}

	/**
	 * Creates a new chapter at the end of this chapter with its test definition chapter.
	 */
	@Override
	public TestCaseChapterAdapter createDocumentChapter() {
		TestCaseChapterAdapter chapter = (TestCaseChapterAdapter) service
				.getFace((AbstractPartAdapter<?, ?, ?, ?, ?, ?>) part.createDocumentChapter());
		service.fireEvent(EventFactory.createObjectCreatedEvent(chapter));
		return chapter;
	}

	/**
	 * Creates a new test case at the end of this chapter with its test definition.
	 */
	@Override
	public TestCaseAdapter createTestCase() {
		TestCaseAdapter testCase = (TestCaseAdapter) service.getFace(createTestDefinition());
		service.fireEvent(EventFactory.createObjectCreatedEvent(testCase));
		return testCase;
	}

	/**
	 * Creates a new test definition at the end of the test definition chapter.
	 */
	TestDefinitionAdapter createTestDefinition() {
		return ((TestDefinitionChapterAdapter) part).createTestDefinition();
	}

	@Override
	public DocumentText createDocumentText() {
		return part.createDocumentText();
	}

	@Override
	public FormatedDocumentText createFormatedDocumentText() {
		return part.createFormatedDocumentText();
	}

	@Override
	public void setOrder(List<? extends DocumentPart> parts) {
		List<AbstractPartAdapter<?, ?, ?, ?, ?, ?>> testDefinitionParts = getTestDefinitionParts(parts);
		part.setOrder(testDefinitionParts);
	}
}
