/*
 * Binds rig execution results to the generic ResultAdapter and adds nothing but a package-private
 * constructor. RigServiceImpl passes it as RigExecutionResultAdapter::new to build adapters from
 * server versions.
 */
package com.obbebex.ite.rig.logic;

import com.obbebex.ite.execution.logic.ResultAdapter;
import com.obbebex.ite.execution.logic.StoredElementManager;
import com.obbebex.ite.rig.api.RigExecutionResult;
import com.obbebex.ite.rig.server.api.RigExecutionResultTransferable;

/**
 * The result of a test run executed on a rig.
 */
public class RigExecutionResultAdapter extends ResultAdapter<RigExecutionResultTransferable, RigExecutionResult>
		implements RigExecutionResult {

	RigExecutionResultAdapter(StoredElementManager<RigExecutionResultTransferable, RigExecutionResultAdapter> manager,
			RigExecutionResultTransferable version) {
		super(manager, version);
	}
}
