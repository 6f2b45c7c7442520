/*
 * Presents one stored TRM execution result transferable as a TrmExecutionResult; everything beyond
 * construction comes from ResultAdapter.
 */
package com.obbebex.ite.trm4.logic;

import com.obbebex.ite.execution.logic.ResultAdapter;
import com.obbebex.ite.execution.logic.StoredElementManager;
import com.obbebex.ite.trm4.api.TrmExecutionResult;
import com.obbebex.ite.trm4.server.api.TrmExecutionResultTransferable;

/**
 * The result of a test run executed with TRM.
 */
public class TrmExecutionResultAdapter extends ResultAdapter<TrmExecutionResultTransferable, TrmExecutionResult>
		implements TrmExecutionResult {

	/**
	 * TrmServiceImpl hands this package-private constructor to addKind as
	 * TrmExecutionResultAdapter::new, so the manager creates adapters itself.
	 */
	TrmExecutionResultAdapter(StoredElementManager<TrmExecutionResultTransferable, TrmExecutionResultAdapter> manager,
			TrmExecutionResultTransferable version) {
		super(manager, version);
	}
}
