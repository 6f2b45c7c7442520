package com.obbebex.ite.execution.logic;

import com.obbebex.ite.execution.api.TestRun;
import com.obbebex.ite.execution.server.api.ResultContent;
import com.obbebex.ite.model.common.api.file.AttachedFileHierarchy;
import com.obbebex.ite.model.common.api.file.AttachedFileProvider;
import com.obbebex.ite.model.common.api.versioning.Version;
import com.obbebex.ite.procedure.api.Procedure;
import com.obbebex.ite.versioning.server.api.ElementTransferable;

/**
 * Base of the results of a test run (evaluation results and the execution results of the
 * execution tools): its test run, the procedure executed, generic attributes and attached files.
 *
 * @param <T>
 *            the transferable of the result's kind
 * @param <V>
 *            the model type of the result
 */
public abstract class ResultAdapter<T extends ElementTransferable<ResultContent>, V extends Version> extends
		StoredElementAdapter<T, ResultContent, V> implements AttachedFileProvider {

	protected ResultAdapter(StoredElementManager<T, ?> manager, T version) {
		super(manager, version);
	}

	/**
	 * @return the latest version of the test run.
	 */
	public TestRun getTestRun() {
		return lookupLatest(TestRun.class, content().testRunElementId());
	}

	/**
	 * @return the procedure executed, null for an evaluation result.
	 */
	public Procedure getExecutedProcedure() {
		return lookup(Procedure.class, content().executedProcedure());
	}

	@Override
	public ResultVersionMetaData getVersionMetaData() {
		return new ResultVersionMetaData(super.getVersionMetaData(), getVersionId());
	}

	@Override
	public AttachedFileHierarchy getAttachedFiles() {
		return getAttachedFileHierarchy(this);
	}
}
