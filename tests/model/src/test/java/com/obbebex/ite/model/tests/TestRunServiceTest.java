/*
 * Checks how the test run and procedure services read test runs, their execution and evaluation
 * results and planned procedures back from a project's server. Each test commits elements directly
 * through the project's controllers, obtained by controller(). The first argument is the project's
 * server id, and the second is 0 for a new element or the element's id for a new version of it.
 * Links between elements are VersionReferences that reference() builds from the returned
 * transferables. The model objects are then read through the services or the version id services,
 * often after a restart, to check that links, states and attribute values are kept.
 */
package com.obbebex.ite.model.tests;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.obbebex.ite.execution.api.EvaluationResult;
import com.obbebex.ite.execution.api.ExecutionResult;
import com.obbebex.ite.execution.api.TestRun;
import com.obbebex.ite.execution.api.TestRunService;
import com.obbebex.ite.execution.api.TestRunState;
import com.obbebex.ite.execution.server.api.EvaluationResultController;
import com.obbebex.ite.execution.server.api.ResultContent;
import com.obbebex.ite.execution.server.api.TestRunContent;
import com.obbebex.ite.execution.server.api.TestRunController;
import com.obbebex.ite.model.common.api.attributes.AttributeType;
import com.obbebex.ite.model.common.api.exception.MissingRightException;
import com.obbebex.ite.model.common.api.service.IdServiceRegister;
import com.obbebex.ite.model.project.api.AirbusProjectType;
import com.obbebex.ite.model.project.api.Project;
import com.obbebex.ite.model.project.api.ProjectControllerAccess;
import com.obbebex.ite.model.project.api.ProjectService;
import com.obbebex.ite.model.server.api.ServerService;
import com.obbebex.ite.procedure.api.Procedure;
import com.obbebex.ite.procedure.api.ProcedureService;
import com.obbebex.ite.procedure.server.api.ProcedureController;
import com.obbebex.ite.testcase.api.TestCase;
import com.obbebex.ite.testcase.api.TestCaseDocument;
import com.obbebex.ite.testcase.api.TestCaseService;
import com.obbebex.ite.trm4.api.TrmExecutionResult;
import com.obbebex.ite.trm4.server.api.TrmExecutionResultController;
import com.obbebex.ite.versioning.server.api.ElementTransferable;
import com.obbebex.ite.versioning.server.api.VersionReference;

import java.util.List;

import org.junit.jupiter.api.Test;

/**
 * Test runs, their results and procedures through the test run and procedure services (DS
 * components of the model). No job of the program creates them: the tests put them into the
 * project's server through its controllers, as the server holds them.
 */
public class TestRunServiceTest extends ModelTest {

	@Test
	void findsTheTestRunsOfATestCaseAndKeepsTheAttributesOfTheirResults() throws Exception {
		Project project = createLocalProject("Runs");
		TestCaseDocument document = model.getService(TestCaseService.class).createTestCaseDocument(project);
		document.setTitle("SQTD");
		// One chapter with one test case; committing the document gives the test case the element
		// id that the test run content refers to.
		document.createDocumentChapter().createTestCase().getTestDefinition().setDescription("Cold start");
		document.commitAllDocumentChanges("", false, null, null, false);
		TestCase testCase = document.getSubChapters().get(0).getTestCases().get(0);
		// The version id service maps the committed test case to the long id stored in
		// TestRunContent.
		long testCaseId = model.getService(IdServiceRegister.class).getVersionIdService(TestCase.class)
				.getElementId(testCase);

		long projectId = model.getService(ProjectService.class).getServerId(project);
		// The run's planned procedure and the execution result's executed procedure both reference
		// this same version, and the assertions below expect both to resolve to one Procedure
		// object.
		ElementTransferable<?> procedure = controller(project, ProcedureController.class).commitElement(projectId, 0,
				"Cold start procedure", "", false);
		// The first run version is planned, with no start date and no results; after the restart
		// it is the previous version.
		ElementTransferable<?> run = controller(project, TestRunController.class).commitElement(projectId, 0,
				new TestRunContent("Run 1", testCaseId, "PLANNED_FOR_EXECUTION", false, false, null,
						reference(procedure), null, null), "planned", false);
		// Both results name the run by its element id; only the execution result also records the
		// executed procedure.
		ElementTransferable<?> executed = controller(project, TrmExecutionResultController.class).commitElement(
				projectId, 0, new ResultContent(run.getId(), reference(procedure)), "", false);
		ElementTransferable<?> evaluated = controller(project, EvaluationResultController.class).commitElement(
				projectId, 0, new ResultContent(run.getId(), null), "", false);
		// A second version of the same run, committed against its id rather than 0, in state
		// EXECUTED with start date 1000 ms and both results referenced.
		controller(project, TestRunController.class).commitElement(projectId, run.getId(),
				new TestRunContent("Run 1", testCaseId, "EXECUTED", false, false, Long.valueOf(1000),
						reference(procedure), reference(executed), reference(evaluated)), "executed", false);

		TestRunService service = model.getService(TestRunService.class);
		TestRun testRun = service.getTestRuns(testCase).get(0);
		// The attribute is set through the model object rather than through the controller, and
		// the assertion after the restart shows that it was kept.
		testRun.getEvaluationResult().createAttribute(AttributeType.STRING, "Verdict").setValue("passed");

		// The project is closed before the restart and selected again afterwards, so every object
		// below is loaded anew.
		model.getService(ProjectService.class).close(project);
		model.restartModel();
		project = selectLocalProject("Runs");
		testCase = model.getService(TestCaseService.class).getTestCaseDocuments(project).get(0).getSubChapters()
				.get(0).getTestCases().get(0);
		List<? extends TestRun> testRuns = model.getService(TestRunService.class).getTestRuns(testCase);
		assertEquals(1, testRuns.size());
		testRun = testRuns.get(0);
		assertEquals("Run 1", testRun.getName());
		// assertSame shows that the run resolves its test case to the very object reached through
		// the test case service.
		assertSame(testCase, testRun.getTestCase());
		assertEquals(TestRunState.EXECUTED, testRun.getState());
		assertEquals(1000, testRun.getExecutionStartDate().getTime());
		// The previous version is the planned commit from above.
		assertEquals(TestRunState.PLANNED_FOR_EXECUTION, ((TestRun) testRun.getPreviousVersion()).getState());
		Procedure planned = testRun.getPlannedProcedure();
		ExecutionResult executionResult = testRun.getExecutionResult();
		EvaluationResult evaluationResult = testRun.getEvaluationResult();
		// The result committed through TrmExecutionResultController comes back as a
		// TrmExecutionResult.
		assertTrue(executionResult instanceof TrmExecutionResult);
		assertSame(planned, executionResult.getExecutedProcedure());
		// Both results point back to the same run object.
		assertSame(testRun, executionResult.getTestRun());
		assertSame(testRun, evaluationResult.getTestRun());
		assertEquals("passed", evaluationResult.getAttributeValue("Verdict"));
	}

	@Test
	void findsTheRunVersionOfAResultVersionAsTheFileInterfaceDoes() throws Exception {
		Project project = createLocalProject("Versions");
		long projectId = model.getService(ProjectService.class).getServerId(project);
		TestRunController runs = controller(project, TestRunController.class);
		EvaluationResultController evaluations = controller(project, EvaluationResultController.class);
		// Run version 1.0 with no evaluation result; content(null) gives an executed run of test
		// case id 0.
		ElementTransferable<?> run = runs.commitElement(projectId, 0, content(null), "", false);
		ElementTransferable<?> first = evaluations.commitElement(projectId, 0, new ResultContent(run.getId(), null),
				"", false);
		// Run version 1.1 references the first evaluation version.
		runs.commitElement(projectId, run.getId(), content(first), "evaluated", false);
		// A new version of the same evaluation result, committed against first's id; run version
		// 1.2 references it.
		ElementTransferable<?> second = evaluations.commitElement(projectId, first.getId(), new ResultContent(
				run.getId(), null), "evaluated again", false);
		runs.commitElement(projectId, run.getId(), content(second), "evaluated again", false);

		IdServiceRegister register = model.getService(IdServiceRegister.class);
		// Loads the first, now older, evaluation result version by project id, element id and
		// version id.
		EvaluationResult result = register.getVersionIdService(EvaluationResult.class).getVersion(projectId,
				first.getId(), first.getVersionId());
		// getTestRun gives the latest run version, 1.2, and not the run version 1.1 that
		// referenced this result.
		TestRun latest = result.getTestRun();
		assertEquals("1.2", latest.getVersionNumber().getString());
		// getVersion with the first result's metadata gives run version 1.1; with the latest
		// result's metadata it gives back the latest run object itself.
		assertEquals("1.1", latest.getVersion(result.getVersionMetaData()).getVersionNumber().getString());
		assertSame(latest, latest.getVersion(latest.getEvaluationResult().getVersionMetaData()));
	}

	@Test
	void refusesChangesWithoutTheTestRunAndProcedureManagerRoles() throws Exception {
		// As admin the project is created, and the assertion shows that admin holds the procedure
		// manager role in it.
		model.getService(ServerService.class).createServerConnection("localhost").openConnection("admin", "admin");
		Project project = model.getService(ProjectService.class).createRemoteProject(AirbusProjectType.getInstance(),
				"Server runs");
		long projectId = model.getService(ProjectService.class).getServerId(project);
		assertTrue(model.getService(ProcedureService.class).hasUserProcedureManagerRole(project));
		// The run is committed as admin; its id is kept to load the run later as tester.
		long runId = controller(project, TestRunController.class).commitElement(projectId, 0, content(null), "",
				false).getId();

		model.restartModel();
		// After the restart only tester is logged in, so the role checks below concern this user.
		model.getService(ServerService.class).createServerConnection("localhost").openConnection("tester", "tester");
		Project remote = model.getService(ProjectService.class).getRemoteProjects().get(0);
		// Loads the latest run version by the project's server id and the run id kept from before
		// the restart.
		TestRun testRun = model.getService(IdServiceRegister.class).getVersionIdService(TestRun.class)
				.getLatestVersion(projectId, runId);

		assertFalse(model.getService(ProcedureService.class).hasUserProcedureManagerRole(remote));
		// Committing the run, even without changes, is refused for tester.
		assertThrows(MissingRightException.class, () -> testRun.commitChanges(""));
	}

	private <T> T controller(Project project, Class<T> controllerClass) throws InterruptedException {
		// Gets the controller of the given class for the project from ProjectControllerAccess; the
		// InterruptedException that getSafeController declares is passed on to the test.
		return model.getService(ProjectControllerAccess.class).getSafeController(project, controllerClass);
	}

	private static VersionReference reference(ElementTransferable<?> version) {
		// Points at one exact version of an element by its id and version id.
		return new VersionReference(version.getId(), version.getVersionId());
	}

	/**
	 * @return the content of an executed run of no test case with this evaluation result.
	 */
	private static TestRunContent content(ElementTransferable<?> evaluationResult) {
		// The positional arguments give name Run, no start date, no planned procedure and no
		// execution result; a null evaluation result stays null instead of becoming a reference.
		return new TestRunContent("Run", 0, "EXECUTED", false, false, null, null, null,
				evaluationResult == null ? null : reference(evaluationResult));
	}
}
