/*
 * Stand-in for the ITE server's API: the controller of the procedures.
 */
package com.obbebex.ite.procedure.server.api;

import com.obbebex.ite.versioning.server.api.ElementController;

/**
 * Keeps the versions of the procedures of the projects; the content of a version is the name of
 * the procedure.
 */
public interface ProcedureController extends ElementController<ProcedureTransferable, String> {
}
