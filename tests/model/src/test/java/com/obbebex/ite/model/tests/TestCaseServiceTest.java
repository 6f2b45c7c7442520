/*
 * Builds test case documents through the test case service and checks what a model restart brings
 * back. The first test prepares a committed requirement document, a test mean and an
 * initial-condition default set. It then builds one chapter with two test cases and commits the
 * document, each part and the structure under a lock. After reopening the project it compares the
 * fields, the requirement link and the lookup by element id. The other tests check that a deleted
 * test case is gone after the next structure commit, and that a link to an uncommitted requirement
 * blocks the commit until the requirement is committed. The last one checks that a remote project
 * opened by a user without the test definition manager role refuses changes with
 * MissingRightException.
 */
package com.obbebex.ite.model.tests;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.obbebex.ite.model.common.api.document.VersioningState;
import com.obbebex.ite.model.common.api.exception.MissingRightException;
import com.obbebex.ite.model.common.api.exception.UncommitedLinkTargetException;
import com.obbebex.ite.model.common.api.service.IdServiceRegister;
import com.obbebex.ite.model.project.api.AirbusProjectType;
import com.obbebex.ite.model.project.api.Project;
import com.obbebex.ite.model.project.api.ProjectService;
import com.obbebex.ite.model.server.api.ServerService;
import com.obbebex.ite.requirement.api.Requirement;
import com.obbebex.ite.requirement.api.RequirementDocument;
import com.obbebex.ite.requirement.api.RequirementDocumentService;
import com.obbebex.ite.testcase.api.TestCase;
import com.obbebex.ite.testcase.api.TestCaseChapter;
import com.obbebex.ite.testcase.api.TestCaseDocument;
import com.obbebex.ite.testcase.api.TestCaseService;
import com.obbebex.ite.testdefinition.api.InitialCondition;
import com.obbebex.ite.testdefinition.api.InitialConditionDefaultSet;
import com.obbebex.ite.testdefinition.api.InitialConditionDefaultSetService;
import com.obbebex.ite.testdefinition.api.TestDefinition;
import com.obbebex.ite.testdefinition.api.TestDefinitionDocumentService;
import com.obbebex.ite.testmeans.api.TestMean;
import com.obbebex.ite.testmeans.api.TestMeanService;

import java.util.List;

import org.junit.jupiter.api.Test;

/**
 * Test case documents through the test case service (a DS component of the model) on their test
 * definition documents, built and committed as the SQTD test case import does, kept by the
 * embedded server of a local project or by the stand-in server.
 */
public class TestCaseServiceTest extends ModelTest {

	@Test
	void commitsAnSqtdShapedDocumentAndReadsItBackAfterReopening() throws Exception {
		Project project = createLocalProject("Tests");
		RequirementDocumentService requirements = model.getService(RequirementDocumentService.class);
		RequirementDocument specification = requirements.createRequirementDocument(project);
		specification.setTitle("SRS");
		specification.createRequirement().setText("The lamp shall light when ready.");
		// The specification is committed before the test definition links to it; a commit that
		// links to an uncommitted requirement throws UncommitedLinkTargetException, as the third
		// test shows.
		requirements.commitRequirementDocument(specification, false, false, "", null, null);
		TestMean rig = model.getService(TestMeanService.class).createTestMean(project, "Rig");
		InitialConditionDefaultSet defaultSet = model.getService(InitialConditionDefaultSetService.class)
				.createDefaultSet(project);
		defaultSet.setName("Import");
		InitialCondition temperature = defaultSet.createInitialCondition();
		temperature.setName("Temperature");
		temperature.setUnit("C");
		// The default set keeps an empty value; the definition below sets its own value for this
		// condition.
		temperature.setValue("");

		// The rows "1 Start tests", "2 Cold start" and "3 Stop" of an SQTD file.
		TestCaseService service = model.getService(TestCaseService.class);
		TestCaseDocument document = service.createTestCaseDocument(project);
		document.getTestDefinitionDocument().setOnlyOneProcedureAllowed(true);
		document.setTitle("SQTD");
		document.setAlias("SQTD");
		TestCaseChapter chapter = document.createDocumentChapter();
		// Document ids are set by hand, so getDocumentPart and the commit loop can address the
		// chapter (1) and both definitions (2 and 3) by them.
		chapter.setDocumentId(1);
		chapter.setTitle("Start tests");
		TestCase coldStart = chapter.createTestCase();
		TestDefinition definition = coldStart.getTestDefinition();
		definition.setDocumentId(2);
		definition.setDescription("Cold start");
		definition.setTestDefinitionText("Switch on and wait for the ready lamp.");
		definition.setTestMean(rig);
		definition.assignDefaultSet(defaultSet);
		// The definition's initial conditions come from the assigned default set, so index 0 is
		// Temperature. After the restart it reads back with value 20 and unit C.
		definition.getInitialConditions().get(0).setValue("20");
		// getRequirement(1) is the one requirement created in the specification.
		definition.getRequirementLinking().link(specification.getRequirement(1));
		TestCase stop = chapter.createTestCase();
		stop.getTestDefinition().setDocumentId(3);
		stop.getTestDefinition().setDescription("Stop");
		// The service already lists the document before any commit.
		assertEquals(List.of(document), service.getTestCaseDocuments(project));
		// Looking up part 2, the cold start definition's id, yields the test case itself.
		assertSame(coldStart, document.getDocumentPart(2));
		assertSame(chapter, coldStart.getParent());
		assertEquals("1.1", definition.getChapter());

		// Committed as FileImporter4TestCase does: the document, each changed part, the structure.
		document.commitChanges("Import", false);
		document.lock("Import Lock");
		// Ids 1, 2 and 3 cover the chapter and both test definitions.
		for (int id : List.of(1, 2, 3)) {
			document.getDocumentPart(id).commitChanges("Import", false);
		}
		document.commitDocumentStructureChanges("Import", false);
		document.unlock();
		// After these commits the test case is CURRENT and no structure change is left pending.
		assertEquals(VersioningState.CURRENT, coldStart.getVersioningState());
		assertFalse(document.hasDocumentStructureChanges());

		// The project is closed before the restart, and selectLocalProject opens it again by name.
		model.getService(ProjectService.class).close(project);
		model.restartModel();
		project = selectLocalProject("Tests");
		service = model.getService(TestCaseService.class);
		List<? extends TestCaseDocument> documents = service.getTestCaseDocuments(project);
		assertEquals(1, documents.size());
		document = documents.get(0);
		assertEquals("SQTD", document.getTitle());
		// Only the definition ids 2 and 3 are listed, not the chapter's id 1.
		assertEquals(List.of(2, 3), document.getTestDefinitionIds());
		chapter = document.getSubChapters().get(0);
		assertEquals("Start tests", chapter.getTitle());
		assertEquals(1, chapter.getDocumentId());
		List<? extends TestCase> testCases = chapter.getTestCases();
		assertEquals(2, testCases.size());
		// The chapter keeps the order of creation, so the cold start case comes first.
		coldStart = testCases.get(0);
		definition = coldStart.getTestDefinition();
		assertEquals("Cold start", definition.getDescription());
		assertEquals("Switch on and wait for the ready lamp.", definition.getTestDefinitionText());
		assertEquals("Rig", definition.getTestMean().getName());
		assertEquals("Import", definition.getDefaultSet().getName());
		InitialCondition condition = definition.getInitialConditions().get(0);
		assertEquals("Temperature", condition.getName());
		assertEquals("20", condition.getValue());
		assertEquals("C", condition.getUnit());
		Requirement requirement = model.getService(RequirementDocumentService.class).getRequirementDocuments(project)
				.get(0).getRequirement(1);
		assertTrue(definition.getRequirementLinking().isLinked(requirement));
		// The second test case's name is its definition's description, Stop.
		assertEquals("Stop", testCases.get(1).getName());
		// No procedure was ever created, so none comes back.
		assertNull(coldStart.getProcedure());
		// The service maps the reloaded definition back to the same test case object.
		assertSame(coldStart, service.getTestCase(definition));
		// getTestCases(2) finds the test cases by the definition's document id.
		assertEquals(List.of(coldStart), document.getTestCases(2));
		// Round trip through the version id service: the element id of the test case, together
		// with the project's server id and a null third argument, returns the very same object.
		long elementId = model.getService(IdServiceRegister.class).getVersionIdService(TestCase.class).getElementId(
				coldStart);
		assertSame(coldStart, model.getService(IdServiceRegister.class).getVersionIdService(TestCase.class)
				.getVersion(model.getService(ProjectService.class).getServerId(project), elementId, null));
	}

	@Test
	void deletesATestCaseWithItsTestDefinitionOnTheNextStructureCommit() throws Exception {
		Project project = createLocalProject("Deletes");
		TestCaseService service = model.getService(TestCaseService.class);
		TestCaseDocument document = service.createTestCaseDocument(project);
		TestCase kept = document.createTestCase();
		TestCase removed = document.createTestCase();
		// Committing first gives the deletion a stored state to change.
		document.commitAllDocumentChanges("", false, null, null, false);

		// As the import drops the elements its file no longer names.
		removed.delete();
		document.commitDocumentStructureChanges("", false);

		model.restartModel();
		document = model.getService(TestCaseService.class).getTestCaseDocuments(selectLocalProject("Deletes")).get(0);
		assertEquals(List.of(kept.getDocumentId()), document.getTestDefinitionIds());
	}

	@Test
	void commitsALinkToARequirementOnlyOnceTheRequirementIsCommitted() throws Exception {
		Project project = createLocalProject("Links");
		RequirementDocumentService requirements = model.getService(RequirementDocumentService.class);
		RequirementDocument specification = requirements.createRequirementDocument(project);
		Requirement requirement = specification.createRequirement();
		TestCaseDocument document = model.getService(TestCaseService.class).createTestCaseDocument(project);
		TestDefinition definition = document.createTestCase().getTestDefinition();
		definition.getRequirementLinking().link(requirement);

		// While the requirement is uncommitted the whole commit is refused; once the specification
		// is committed, the same call succeeds.
		assertThrows(UncommitedLinkTargetException.class,
				() -> document.commitAllDocumentChanges("", false, null, null, false));
		requirements.commitRequirementDocument(specification, false, false, "", null, null);
		document.commitAllDocumentChanges("", false, null, null, false);

		model.restartModel();
		project = selectLocalProject("Links");
		definition = model.getService(TestCaseService.class).getTestCaseDocuments(project).get(0).getTestCases()
				.get(0).getTestDefinition();
		// The link is checked against the requirement as reloaded after the restart.
		assertTrue(definition.getRequirementLinking().isLinked(
				model.getService(RequirementDocumentService.class).getRequirementDocuments(project).get(0)
						.getRequirement(1)));
	}

	@Test
	void refusesChangesWithoutTheTestDefinitionManagerRole() throws Exception {
		// Logged in as admin, the user holds the test definition manager role, so creating and
		// committing succeed.
		model.getService(ServerService.class).createServerConnection("localhost").openConnection("admin", "admin");
		Project project = model.getService(ProjectService.class).createRemoteProject(AirbusProjectType.getInstance(),
				"Server tests");
		assertTrue(model.getService(TestDefinitionDocumentService.class).hasUserTestDefinitionManagerRole(project));
		InitialConditionDefaultSet defaultSet = model.getService(InitialConditionDefaultSetService.class)
				.createDefaultSet(project);
		defaultSet.createInitialCondition().setName("Pressure");
		TestCaseDocument document = model.getService(TestCaseService.class).createTestCaseDocument(project);
		document.createTestCase().getTestDefinition().assignDefaultSet(defaultSet);
		document.commitAllDocumentChanges("", false, true, null, null);

		model.restartModel();
		// After the restart the tester login opens the same server project without that role.
		model.getService(ServerService.class).createServerConnection("localhost").openConnection("tester", "tester");
		Project shared = model.getService(ProjectService.class).getRemoteProjects().get(0);
		assertFalse(model.getService(TestDefinitionDocumentService.class).hasUserTestDefinitionManagerRole(shared));
		InitialConditionDefaultSetService defaultSets = model.getService(InitialConditionDefaultSetService.class);
		InitialCondition pressure = defaultSets.getAllDefaultSets(shared).get(0).getInitialConditions().get(0);
		TestCaseDocument readOnly = model.getService(TestCaseService.class).getTestCaseDocuments(shared).get(0);
		TestDefinition definition = readOnly.getTestCases().get(0).getTestDefinition();

		// Each write path is checked in turn: creating a default set, and changing a value in the
		// set or in the definition, all throw MissingRightException.
		assertThrows(MissingRightException.class, () -> defaultSets.createDefaultSet(shared));
		assertThrows(MissingRightException.class, () -> pressure.setValue("2 bar"));
		assertThrows(MissingRightException.class, () -> definition.getInitialConditions().get(0).setValue("2 bar"));
		// Locking the document is refused as well.
		assertThrows(MissingRightException.class, () -> readOnly.lock("Import"));
		// Changing the description does not throw; the refusal comes only when the change is
		// committed.
		definition.setDescription("Changed");
		assertThrows(MissingRightException.class,
				() -> readOnly.commitAllDocumentChanges("", false, null, null, false));
	}
}
