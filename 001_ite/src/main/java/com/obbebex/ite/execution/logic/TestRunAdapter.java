/*
 * Serves a test run by reading each field from the content of the wrapped version and resolving
 * its references to the test case, planned procedure and results through the lookup methods of the
 * StoredElementAdapter base. The two getVersion overloads go the other way: they cast the given
 * result metadata to ResultVersionMetaData and scan the versions of this run for one whose
 * execution or evaluation reference names that result version id.
 */
package com.obbebex.ite.execution.logic;

import com.obbebex.ite.execution.api.EvaluationResult;
import com.obbebex.ite.execution.api.EvaluationResultVersionMetaData;
import com.obbebex.ite.execution.api.ExecutionResult;
import com.obbebex.ite.execution.api.ExecutionResultVersionMetaData;
import com.obbebex.ite.execution.api.TestRun;
import com.obbebex.ite.execution.api.TestRunState;
import com.obbebex.ite.execution.server.api.TestRunContent;
import com.obbebex.ite.execution.server.api.TestRunTransferable;
import com.obbebex.ite.model.common.api.exception.MissingRightException;
import com.obbebex.ite.model.versioning.util.VersionMetaDataImpl;
import com.obbebex.ite.procedure.api.Procedure;
import com.obbebex.ite.testcase.api.TestCase;
import com.obbebex.ite.versioning.server.api.VersionReference;

import java.util.Date;

/**
 * A test run. Each version names the versions of its planned procedure and of its results.
 */
public class TestRunAdapter extends StoredElementAdapter<TestRunTransferable, TestRunContent, TestRun> implements
		TestRun {

	TestRunAdapter(StoredElementManager<TestRunTransferable, TestRunAdapter> manager, TestRunTransferable version) {
		super(manager, version);
	}

	@Override
	public String getName() {
		return content().name();
	}

	/**
	 * @return the latest version of the test case.
	 */
	@Override
	public TestCase getTestCase() {
		// Only the element id is stored for the test case, so this gives its latest version, not
		// the one current when the run was stored.
		return lookupLatest(TestCase.class, content().testCaseElementId());
	}

	/**
	 * Package-private raw id, so TestRunServiceImpl.getTestRuns can filter runs without looking up
	 * each test case.
	 */
	long getTestCaseElementId() {
		return content().testCaseElementId();
	}

	@Override
	public TestRunState getState() {
		// The stored string must be the name of a TestRunState constant; valueOf throws
		// IllegalArgumentException for any other string and NullPointerException for null.
		return TestRunState.valueOf(content().state());
	}

	@Override
	public boolean isDeleted() {
		return content().deleted();
	}

	@Override
	public boolean isEvaluationClosed() {
		return content().evaluationClosed();
	}

	@Override
	public Date getExecutionStartDate() {
		// A null date means the run has not been started and stays null, rather than becoming a
		// Date at epoch 0.
		Long date = content().executionStartDate();
		return date == null ? null : new Date(date.longValue());
	}

	@Override
	public Procedure getPlannedProcedure() {
		return lookup(Procedure.class, content().plannedProcedure());
	}

	@Override
	public ExecutionResult getExecutionResult() {
		return lookup(ExecutionResult.class, content().executionResult());
	}

	@Override
	public EvaluationResult getEvaluationResult() {
		return lookup(EvaluationResult.class, content().evaluationResult());
	}

	@Override
	public TestRun getVersion(ExecutionResultVersionMetaData executionResultMetaData) {
		// The metadata must be a ResultVersionMetaData, else the cast throws ClassCastException;
		// true selects the execution result reference.
		return findVersion(((ResultVersionMetaData) executionResultMetaData).getVersionId(), true);
	}

	@Override
	public TestRun getVersion(EvaluationResultVersionMetaData evaluationResultMetaData) {
		return findVersion(((ResultVersionMetaData) evaluationResultMetaData).getVersionId(), false);
	}

	/**
	 * @return the latest version of this run that names the version of its execution (or
	 *         evaluation) result, or null.
	 */
	private TestRun findVersion(long resultVersionId, boolean execution) {
		// There is no break, so the match seen last in getAllVersionMetaData order wins. For
		// versions 1, 2 and 3 in that order, where 2 and 3 name result version 40, version 3 is
		// returned. A version number for which getVersion returns null is skipped.
		TestRun found = null;
		for (VersionMetaDataImpl metaData : getAllVersionMetaData()) {
			TestRunAdapter version = (TestRunAdapter) getVersion(metaData.getVersionNumber());
			VersionReference result = version == null ? null : execution ? version.content().executionResult()
					: version.content().evaluationResult();
			if (result != null && result.versionId() == resultVersionId) {
				found = version;
			}
		}
		return found;
	}

	@Override
	public void commitChanges(String comment) throws MissingRightException {
		commitChanges(comment, false);
	}
}
