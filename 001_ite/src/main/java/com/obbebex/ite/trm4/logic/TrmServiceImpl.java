package com.obbebex.ite.trm4.logic;

import com.obbebex.ite.execution.logic.StoredElementKind;
import com.obbebex.ite.execution.logic.StoredElementService;
import com.obbebex.ite.model.common.api.exception.ErrorCodes;
import com.obbebex.ite.trm4.api.TrmExecutionResult;
import com.obbebex.ite.trm4.api.TrmServerConfiguration;
import com.obbebex.ite.trm4.api.TrmService;
import com.obbebex.ite.trm4.server.api.TrmExecutionResultController;
import com.obbebex.ite.trm4.server.api.TrmExecutionResultTransferable;
import com.obbebex.ite.trm4.server.api.TrmServerConfigurationController;
import com.obbebex.ite.trm4.server.api.TrmServerConfigurationTransferable;

/**
 * The TRM service, a Declarative Services component: the TRM server configurations and the TRM
 * execution results the project's server holds. It registers the version id service of TRM
 * execution results.
 */
public class TrmServiceImpl extends StoredElementService implements TrmService {

	public TrmServiceImpl() {
		addPreloadedKind(TrmServerConfigurationTransferable.class, TrmServerConfigurationController.class,
				"TRM Server Configuration", TrmServerConfiguration.class);
		StoredElementKind<TrmExecutionResultTransferable, TrmExecutionResultAdapter> results = addKind(
				TrmExecutionResultTransferable.class, TrmExecutionResultController.class, "TRM Execution Result",
				TrmExecutionResult.class, ErrorCodes.MISSING_TRM_MANAGER_RIGHT, TrmExecutionResultAdapter::new);
		results.registerVersionIdService(TrmExecutionResult.class);
		registerProjectExtension();
	}

	@Override
	public String getName() {
		return "ite.trm.model";
	}
}
