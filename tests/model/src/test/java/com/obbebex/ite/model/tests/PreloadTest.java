/*
 * Runs a project's preload the way the application's start does: once on a new empty project, and
 * once after the project has been filled, closed and reopened through a model restart. preload
 * gathers the asynchronous managers of every service in SERVICES for the project. It then runs all
 * initial loads before any history load, so every history load starts with all caches already
 * filled. The filled project gets a requirement document through its service, plus a campaign, a
 * configuration, a test run and a rig result committed straight to the server controllers. The
 * test run is committed twice, so its second version refers to the rig result.
 */
package com.obbebex.ite.model.tests;

import static org.junit.jupiter.api.Assertions.assertTrue;

import com.obbebex.ite.campaign.api.CampaignService;
import com.obbebex.ite.campaign.server.api.CampaignController;
import com.obbebex.ite.common.util.progress.ProgressCallback;
import com.obbebex.ite.execution.api.TestRun;
import com.obbebex.ite.execution.api.TestRunService;
import com.obbebex.ite.execution.server.api.ResultContent;
import com.obbebex.ite.execution.server.api.TestRunContent;
import com.obbebex.ite.execution.server.api.TestRunController;
import com.obbebex.ite.model.common.api.async.AbstractAsyncManager;
import com.obbebex.ite.model.common.api.async.AbstractAsyncService;
import com.obbebex.ite.model.common.api.attributes.AttributeService;
import com.obbebex.ite.model.common.api.attributes.AttributeSetService;
import com.obbebex.ite.model.common.api.service.IdServiceRegister;
import com.obbebex.ite.model.project.api.Project;
import com.obbebex.ite.model.project.api.ProjectControllerAccess;
import com.obbebex.ite.model.project.api.ProjectService;
import com.obbebex.ite.procedure.api.ProcedureService;
import com.obbebex.ite.reporting.api.TechInfReportService;
import com.obbebex.ite.requirement.api.RequirementDocument;
import com.obbebex.ite.requirement.api.RequirementDocumentService;
import com.obbebex.ite.rig.api.RigExecutionResult;
import com.obbebex.ite.rig.api.RigService;
import com.obbebex.ite.rig.server.api.RigExecutionResultController;
import com.obbebex.ite.testcase.api.TestCaseService;
import com.obbebex.ite.testdefinition.api.InitialConditionDefaultSetService;
import com.obbebex.ite.testdefinition.api.TestDefinitionDocumentService;
import com.obbebex.ite.testmeans.api.TestMeanService;
import com.obbebex.ite.trm4.api.TrmService;
import com.obbebex.ite.trm4.server.api.TrmServerConfigurationController;
import com.obbebex.ite.validationmatrix.api.ValidationMatrixService;
import com.obbebex.ite.versioning.server.api.ElementTransferable;
import com.obbebex.ite.versioning.server.api.VersionReference;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

/**
 * The preload of a project's data as the application's PreloadHelper runs it at the start: the
 * managers of its fourteen services, first each one's initial load, then each one's history.
 */
public class PreloadTest extends ModelTest {

	/** The services PreloadHelper asks for their managers, in its order. */
	private static final List<Class<? extends AbstractAsyncService>> SERVICES = List.of(TestMeanService.class,
			InitialConditionDefaultSetService.class, RequirementDocumentService.class, ProcedureService.class,
			TestDefinitionDocumentService.class, TestCaseService.class, ValidationMatrixService.class,
			CampaignService.class, TestRunService.class, TrmService.class, RigService.class,
			TechInfReportService.class, AttributeService.class, AttributeSetService.class);

	@Test
	void preloadsANewAndAFilledProject() throws Exception {
		Project project = createLocalProject("Preload");
		// Preloading the new, empty project must work before any data exists.
		preload(project);

		RequirementDocumentService requirements = model.getService(RequirementDocumentService.class);
		RequirementDocument document = requirements.createRequirementDocument(project);
		document.createRequirement().setText("The lamp shall light.");
		requirements.commitRequirementDocument(document, false, false, "", null, null);
		long projectId = model.getService(ProjectService.class).getServerId(project);
		// Passing 0 as the element id commits a new element; the test run's second commit below
		// passes runId instead to add a version to that run.
		controller(project, CampaignController.class).commitElement(projectId, 0, "Campaign 1", "", false);
		controller(project, TrmServerConfigurationController.class).commitElement(projectId, 0, "TRM 1", "", false);
		long runId = controller(project, TestRunController.class).commitElement(projectId, 0,
				new TestRunContent("Run", 0, "EXECUTED", false, false, null, null, null, null), "", false).getId();
		// The rig result takes the run's id, so it can only be committed after the run exists.
		ElementTransferable<?> rigResult = controller(project, RigExecutionResultController.class).commitElement(
				projectId, 0, new ResultContent(runId, null), "", false);
		// The run's second version points at the rig result by its id and version id, which
		// getExecutionResult resolves after the restart.
		controller(project, TestRunController.class).commitElement(projectId, runId, new TestRunContent("Run", 0,
				"EXECUTED", false, false, null, null, new VersionReference(rigResult.getId(),
						rigResult.getVersionId()), null), "", false);

		// The project is closed before the restart, so the second preload reads the committed data
		// afresh.
		model.getService(ProjectService.class).close(project);
		model.restartModel();
		project = selectLocalProject("Preload");
		preload(project);
		// getLatestVersion by project id and element id returns the run's second version, whose
		// execution result must come back as a RigExecutionResult after the preload.
		TestRun testRun = model.getService(IdServiceRegister.class).getVersionIdService(TestRun.class)
				.getLatestVersion(projectId, runId);
		assertTrue(testRun.getExecutionResult() instanceof RigExecutionResult);
	}

	/**
	 * Runs the initial load of every manager, then the history load of every manager.
	 */
	private void preload(Project project) throws InterruptedException {
		// All managers are gathered before any load starts; a service may return several managers,
		// hence addAll.
		List<AbstractAsyncManager> managers = new ArrayList<AbstractAsyncManager>();
		for (Class<? extends AbstractAsyncService> service : SERVICES) {
			managers.addAll(model.getService(service).getAsyncManager(project));
		}
		// The progress callback does nothing, since the test needs only the loads themselves.
		ProgressCallback callback = (title, current, maximum) -> {
		};
		for (AbstractAsyncManager manager : managers) {
			manager.initializeCache(callback);
		}
		// The second pass starts only after every initial load has returned, keeping the order of
		// the application's preload.
		for (AbstractAsyncManager manager : managers) {
			manager.loadCompleteHistoryIntoCache(callback);
		}
	}

	/**
	 * Looks up the server controller of the given type for the project through
	 * ProjectControllerAccess, waiting for that service like every model.getService call.
	 */
	private <T> T controller(Project project, Class<T> controllerClass) throws InterruptedException {
		return model.getService(ProjectControllerAccess.class).getSafeController(project, controllerClass);
	}
}
