/*
 * Serves test runs and evaluation results. The constructor adds one StoredElementService kind for
 * each and registers version id services for TestRun, EvaluationResult and ExecutionResult, then
 * registers the service as a project extension last. Execution results have no kind here. Their id
 * service asks the TRM execution result id service first and the rig one second, and returns the
 * first result that is not null. getTestRuns reads the test run manager of the test case's project
 * and keeps the runs whose test case element id matches.
 */
package com.obbebex.ite.execution.logic;

import com.obbebex.ite.execution.api.EvaluationResult;
import com.obbebex.ite.execution.api.ExecutionResult;
import com.obbebex.ite.execution.api.TestRun;
import com.obbebex.ite.execution.api.TestRunService;
import com.obbebex.ite.execution.server.api.EvaluationResultController;
import com.obbebex.ite.execution.server.api.EvaluationResultTransferable;
import com.obbebex.ite.execution.server.api.TestRunController;
import com.obbebex.ite.execution.server.api.TestRunTransferable;
import com.obbebex.ite.model.common.api.exception.ErrorCodes;
import com.obbebex.ite.model.common.api.service.VersionIdService;
import com.obbebex.ite.rig.api.RigExecutionResult;
import com.obbebex.ite.testcase.api.TestCase;
import com.obbebex.ite.trm4.api.TrmExecutionResult;

import java.util.ArrayList;
import java.util.List;

/**
 * The test run service, a Declarative Services component: the test runs and evaluation results
 * the project's server holds. It registers the version id services of test runs, of evaluation
 * results and of execution results (those of the TRM and rig services).
 */
public class TestRunServiceImpl extends StoredElementService implements TestRunService {

	/**
	 * Kept as a field because getTestRuns needs its manager; the evaluation result kind is only a
	 * local in the constructor.
	 */
	private final StoredElementKind<TestRunTransferable, TestRunAdapter> testRuns;

	/**
	 * Finds an execution result among those of the execution tools.
	 */
	private final class ExecutionResultIdService extends StoredElementKind.AdapterIdService<ExecutionResult> {

		/**
		 * The tool services are fetched from the register on every call rather than held in a
		 * field.
		 */
		private List<VersionIdService<? extends ExecutionResult>> getToolIdServices() {
			return List.of(getIdServiceRegister().getVersionIdService(TrmExecutionResult.class),
					getIdServiceRegister().getVersionIdService(RigExecutionResult.class));
		}

		@Override
		public ExecutionResult getLatestVersion(Long projectId, Long elementId) {
			// When both tools know the same ids, the TRM result wins; null comes back only when
			// neither knows them.
			for (VersionIdService<? extends ExecutionResult> service : getToolIdServices()) {
				ExecutionResult result = service.getLatestVersion(projectId, elementId);
				if (result != null) {
					return result;
				}
			}
			return null;
		}

		@Override
		public ExecutionResult getVersion(Long projectId, Long elementId, Long versionId) {
			for (VersionIdService<? extends ExecutionResult> service : getToolIdServices()) {
				ExecutionResult result = service.getVersion(projectId, elementId, versionId);
				if (result != null) {
					return result;
				}
			}
			return null;
		}
	}

	public TestRunServiceImpl() {
		// TestRunAdapter::new is the adapter factory, and the error code is the missing-right code
		// the kind is given.
		testRuns = addKind(TestRunTransferable.class, TestRunController.class, "Test Run", TestRun.class,
				ErrorCodes.MISSING_TESTRUN_MANAGER_RIGHT, TestRunAdapter::new);
		StoredElementKind<EvaluationResultTransferable, EvaluationResultAdapter> evaluationResults = addKind(
				EvaluationResultTransferable.class, EvaluationResultController.class, "Evaluation Result",
				EvaluationResult.class, ErrorCodes.MISSING_EVALUATION_MANAGER_RIGHT, EvaluationResultAdapter::new);
		testRuns.registerVersionIdService(TestRun.class);
		evaluationResults.registerVersionIdService(EvaluationResult.class);
		// Registered directly with the register, not through a kind, since this service adds no
		// execution result kind.
		getIdServiceRegister().registerVersionIdService(ExecutionResult.class, new ExecutionResultIdService());
		// Kept last so that deleteProject and projectClosed, which loop over the kinds, cannot be
		// called before both kinds have been added.
		registerProjectExtension();
	}

	/**
	 * @return the test runs of the test case, in the order of their ids.
	 */
	@Override
	public List<TestRunAdapter> getTestRuns(TestCase testCase) {
		VersionIdService<TestCase> idService = getIdServiceRegister().getVersionIdService(TestCase.class);
		// longValue throws NullPointerException if the id service gives no element id for this
		// test case.
		long testCaseId = idService.getElementId(testCase).longValue();
		List<TestRunAdapter> result = new ArrayList<TestRunAdapter>();
		// The matches keep the order of getElements. With runs for test cases 5, 7 and 5 and
		// testCaseId 5, the first and third are returned.
		for (TestRunAdapter testRun : testRuns.getManager(idService.getProjectId(testCase).longValue()).getElements()) {
			if (testRun.getTestCaseElementId() == testCaseId) {
				result.add(testRun);
			}
		}
		return result;
	}

	@Override
	public String getName() {
		return "ite.execution.model";
	}
}
