/*
 * Sets up one stored element kind for procedures in its constructor and answers the role question
 * through that kind; the StoredElementService base supplies the rest of the service.
 */
package com.obbebex.ite.procedure.logic;

import com.obbebex.ite.execution.logic.StoredElementKind;
import com.obbebex.ite.execution.logic.StoredElementService;
import com.obbebex.ite.model.common.api.exception.ErrorCodes;
import com.obbebex.ite.model.project.api.Project;
import com.obbebex.ite.procedure.api.Procedure;
import com.obbebex.ite.procedure.api.ProcedureService;
import com.obbebex.ite.procedure.server.api.ProcedureController;
import com.obbebex.ite.procedure.server.api.ProcedureTransferable;

/**
 * The procedure service, a Declarative Services component: the procedures the project's server
 * holds. It registers the version id service of procedures.
 */
public class ProcedureServiceImpl extends StoredElementService implements ProcedureService {

	private final StoredElementKind<ProcedureTransferable, ProcedureAdapter> procedures;

	public ProcedureServiceImpl() {
		// The kind binds procedure transferables to ProcedureController and builds each adapter
		// with ProcedureAdapter::new.
		procedures = addKind(ProcedureTransferable.class, ProcedureController.class, "Procedure", Procedure.class,
				ErrorCodes.MISSING_PROCEDURE_MANAGER_RIGHT, ProcedureAdapter::new);
		procedures.registerVersionIdService(Procedure.class);
		// Called after the kind is added, so the extension covers it.
		registerProjectExtension();
	}

	@Override
	public boolean hasUserProcedureManagerRole(Project project) {
		// The kind asks for the role; by the interface, a local project always grants it.
		return procedures.hasRole(project);
	}

	@Override
	public String getName() {
		return "ite.procedure.model";
	}
}
