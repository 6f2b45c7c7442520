package com.obbebex.ite.testcase.logic;

import com.obbebex.ite.model.Activator;
import com.obbebex.ite.model.common.api.async.AsyncManager;
import com.obbebex.ite.model.common.api.document.DocumentPart;
import com.obbebex.ite.model.common.api.service.BundleContextServiceLookup;
import com.obbebex.ite.model.common.api.service.IdServiceRegister;
import com.obbebex.ite.model.common.api.service.ServiceLookup;
import com.obbebex.ite.model.common.api.service.VersionIdService;
import com.obbebex.ite.model.document.util.AbstractPartAdapter;
import com.obbebex.ite.model.event.util.EventFactory;
import com.obbebex.ite.model.event.util.AbstractEventSource;
import com.obbebex.ite.model.project.api.Project;
import com.obbebex.ite.procedure.api.Procedure;
import com.obbebex.ite.testcase.api.TestCase;
import com.obbebex.ite.testcase.api.TestCaseService;
import com.obbebex.ite.testdefinition.api.TestDefinition;
import com.obbebex.ite.testdefinition.api.TestDefinitionDocument;
import com.obbebex.ite.testdefinition.api.TestDefinitionDocumentService;
import com.obbebex.ite.testdefinition.logic.TestDefinitionAdapter;
import com.obbebex.ite.testdefinition.logic.TestDefinitionChapterAdapter;
import com.obbebex.ite.testdefinition.logic.TestDefinitionDocumentAdapter;
import com.obbebex.ite.testdefinition.logic.TestDefinitionDocumentServiceImpl;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.Function;

/**
 * The test case service, a Declarative Services component. Each test case document is the test
 * case face of a test definition document of the test definition document service, which keeps,
 * loads and commits them; a test case is the face of a test definition (its element id is the
 * test definition's) and names its procedure through the test definition. The service registers
 * the version id service of test cases and fires the creation and deletion of test case elements.
 */
public class TestCaseServiceImpl extends AbstractEventSource implements TestCaseService {

	private final ServiceLookup serviceLookup;

	/** Makes the test case face of a test definition element. */
	private final Function<AbstractPartAdapter<?, ?, ?, ?, ?, ?>, AbstractTestCasePart<?>> faceFactory =
			new Function<AbstractPartAdapter<?, ?, ?, ?, ?, ?>, AbstractTestCasePart<?>>() {
		@Override
		public AbstractTestCasePart<?> apply(AbstractPartAdapter<?, ?, ?, ?, ?, ?> part) {
			if (part instanceof TestDefinitionDocumentAdapter) {
				return new TestCaseDocumentAdapter(TestCaseServiceImpl.this, (TestDefinitionDocumentAdapter) part);
			}
			if (part instanceof TestDefinitionChapterAdapter) {
				return new TestCaseChapterAdapter(TestCaseServiceImpl.this, (TestDefinitionChapterAdapter) part);
			}
			return new TestCaseAdapter(TestCaseServiceImpl.this, (TestDefinitionAdapter) part);
		}
	};

	/**
	 * Converts between test cases and their (project id, element id, version id), those of their
	 * test definitions.
	 */
	private class TestCaseIdService implements VersionIdService<TestCase> {

		@Override
		public Long getVersionId(TestCase version) {
			return ((TestCaseAdapter) version).getTestDefinition().getVersionId();
		}

		@Override
		public Long getElementId(TestCase version) {
			return ((TestCaseAdapter) version).getTestDefinition().getElementId();
		}

		@Override
		public Long getProjectId(TestCase version) {
			return ((TestCaseAdapter) version).getTestDefinition().getProjectId();
		}

		@Override
		public TestCase getLatestVersion(Long projectId, Long elementId) {
			TestDefinitionAdapter testDefinition = getTestDefinitionService().getTestDefinition(
					projectId.longValue(), elementId.longValue());
			return testDefinition == null ? null : (TestCase) getFace(testDefinition);
		}

		@Override
		public TestCase getVersion(Long projectId, Long elementId, Long versionId) {
			TestDefinitionAdapter latest = getTestDefinitionService().getTestDefinition(projectId.longValue(),
					elementId.longValue());
			TestDefinition version = latest == null ? null : latest.getVersion(versionId);
			return version == null ? null : (TestCase) getFace((TestDefinitionAdapter) version);
		}
	}

	public TestCaseServiceImpl() {
		this.serviceLookup = new BundleContextServiceLookup(Activator.getBundleContext());
		serviceLookup.getSafeService(IdServiceRegister.class).registerVersionIdService(TestCase.class,
				new TestCaseIdService());
	}

	private TestDefinitionDocumentServiceImpl getTestDefinitionService() {
		return (TestDefinitionDocumentServiceImpl) serviceLookup.getSafeService(TestDefinitionDocumentService.class);
	}

	/**
	 * @return the test case face of the test definition element, the same object as long as the
	 *         element is.
	 */
	AbstractTestCasePart<?> getFace(AbstractPartAdapter<?, ?, ?, ?, ?, ?> part) {
		return part.getCompanion(faceFactory);
	}

	/**
	 * @return the test case faces of the test definition elements.
	 */
	List<AbstractTestCasePart<?>> getFaces(List<? extends DocumentPart> parts) {
		List<AbstractTestCasePart<?>> faces = new ArrayList<AbstractTestCasePart<?>>();
		for (DocumentPart part : parts) {
			faces.add(getFace((AbstractPartAdapter<?, ?, ?, ?, ?, ?>) part));
		}
		return faces;
	}

	/**
	 * Creates the test definition document with the test case document.
	 */
	@Override
	public TestCaseDocumentAdapter createTestCaseDocument(Project project) {
		TestCaseDocumentAdapter document = (TestCaseDocumentAdapter) getFace(getTestDefinitionService()
				.createDocument(project));
		fireEvent(EventFactory.createObjectCreatedEvent(document));
		return document;
	}

	@Override
	public TestCaseDocumentAdapter getTestCaseDocument(TestDefinitionDocument document) {
		return (TestCaseDocumentAdapter) getFace((TestDefinitionDocumentAdapter) document);
	}

	@Override
	public List<TestCaseDocumentAdapter> getTestCaseDocuments(Project project) {
		List<TestCaseDocumentAdapter> documents = new ArrayList<TestCaseDocumentAdapter>();
		for (TestDefinitionDocumentAdapter document : getTestDefinitionService().getDocuments(project)) {
			documents.add((TestCaseDocumentAdapter) getFace(document));
		}
		return documents;
	}

	@Override
	public TestCaseAdapter getTestCase(TestDefinition testDefinition) {
		return (TestCaseAdapter) getFace((TestDefinitionAdapter) testDefinition);
	}

	/**
	 * @return the test case whose test definition links the procedure, or null if there is none or
	 *         no procedure plug-in is there.
	 */
	@Override
	public TestCaseAdapter getTestCase(Procedure procedure) {
		VersionIdService<Procedure> idService = serviceLookup.getSafeService(IdServiceRegister.class)
				.getVersionIdService(Procedure.class);
		if (idService == null) {
			return null;
		}
		TestDefinitionAdapter testDefinition = getTestDefinitionService().findTestDefinitionOfProcedure(
				idService.getProjectId(procedure).longValue(), idService.getElementId(procedure).longValue());
		return testDefinition == null ? null : (TestCaseAdapter) getFace(testDefinition);
	}

	/**
	 * A test case document is loaded, kept and committed as its test definition document, so the
	 * async managers of the test definition document service load the test cases: this service has
	 * none of its own.
	 */
	@Override
	public List<? extends AsyncManager> getAsyncManager(Project project) {
		return Collections.emptyList();
	}
}
