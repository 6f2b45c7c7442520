/*
 * Wraps a procedure version read from the server in the Procedure interface; the
 * StoredElementAdapter base does all the work.
 */
package com.obbebex.ite.procedure.logic;

import com.obbebex.ite.execution.logic.StoredElementAdapter;
import com.obbebex.ite.execution.logic.StoredElementManager;
import com.obbebex.ite.procedure.api.Procedure;
import com.obbebex.ite.procedure.server.api.ProcedureTransferable;

/**
 * A procedure; the content of a version is its name.
 */
public class ProcedureAdapter extends StoredElementAdapter<ProcedureTransferable, String, Procedure> implements
		Procedure {

	/**
	 * Package-private: ProcedureServiceImpl passes this constructor as the kind's adapter factory.
	 */
	ProcedureAdapter(StoredElementManager<ProcedureTransferable, ProcedureAdapter> manager,
			ProcedureTransferable version) {
		super(manager, version);
	}
}
