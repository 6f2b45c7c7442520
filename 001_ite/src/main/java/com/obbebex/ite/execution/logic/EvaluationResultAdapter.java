/*
 * Gives a test run's evaluation result, whose test run lookup, version meta data, attributes and
 * attached files all come from the shared result base.
 */
package com.obbebex.ite.execution.logic;

import com.obbebex.ite.execution.api.EvaluationResult;
import com.obbebex.ite.execution.server.api.EvaluationResultTransferable;

/**
 * The evaluation result of a test run.
 */
public class EvaluationResultAdapter extends ResultAdapter<EvaluationResultTransferable, EvaluationResult> implements
		EvaluationResult {

	/**
	 * Package-private, so only code in this package creates it; the manager supplies the
	 * persistence, service lookups and event firing.
	 */
	EvaluationResultAdapter(StoredElementManager<EvaluationResultTransferable, EvaluationResultAdapter> manager,
			EvaluationResultTransferable version) {
		super(manager, version);
	}
}
