/*
 * Adds a single stored element kind, rig execution results, to the StoredElementService base. It
 * names the kind's transferable and controller types, display name, API type, the error code for a
 * missing role and the adapter factory. It then registers the version id service for
 * RigExecutionResult and this service as a project extension; getName gives the service name.
 */
package com.obbebex.ite.rig.logic;

import com.obbebex.ite.execution.logic.StoredElementKind;
import com.obbebex.ite.execution.logic.StoredElementService;
import com.obbebex.ite.model.common.api.exception.ErrorCodes;
import com.obbebex.ite.rig.api.RigExecutionResult;
import com.obbebex.ite.rig.api.RigService;
import com.obbebex.ite.rig.server.api.RigExecutionResultController;
import com.obbebex.ite.rig.server.api.RigExecutionResultTransferable;

/**
 * The rig service, a Declarative Services component: the rig execution results the project's
 * server holds. It registers their version id service.
 */
public class RigServiceImpl extends StoredElementService implements RigService {

	public RigServiceImpl() {
		StoredElementKind<RigExecutionResultTransferable, RigExecutionResultAdapter> results = addKind(
				RigExecutionResultTransferable.class, RigExecutionResultController.class, "Rig Execution Result",
				RigExecutionResult.class, ErrorCodes.MISSING_TESTRUN_MANAGER_RIGHT, RigExecutionResultAdapter::new);
		// The kind returned by addKind registers the id service, so this step needs addKind to
		// have run.
		results.registerVersionIdService(RigExecutionResult.class);
		registerProjectExtension();
	}

	@Override
	public String getName() {
		return "ite.rig.model";
	}
}
