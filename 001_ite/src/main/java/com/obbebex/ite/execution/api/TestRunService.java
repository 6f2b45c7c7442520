package com.obbebex.ite.execution.api;

import com.obbebex.ite.model.common.api.async.AsyncService;
import com.obbebex.ite.testcase.api.TestCase;

import java.util.List;

/**
 * The service that manages the {@link TestRun}s of a project and their results. Its async
 * managers are preloaded with the project, and it fires the model events (object created,
 * deleted, property change) of its test runs and results to its listeners.
 */
public interface TestRunService extends AsyncService {

	/**
	 * Returns the test runs of the given test case.
	 * 
	 * @param testCase the test case
	 * @return the test runs, an empty list if there are none
	 */
	List<? extends TestRun> getTestRuns(TestCase testCase);

}
