/*
 * Stand-in for the ITE server's API: the controller of the rig execution results.
 */
package com.obbebex.ite.rig.server.api;

import com.obbebex.ite.execution.server.api.ResultContent;
import com.obbebex.ite.versioning.server.api.ElementController;

/**
 * Keeps the versions of the results of the test runs executed on a rig.
 */
public interface RigExecutionResultController extends ElementController<RigExecutionResultTransferable, ResultContent> {
}
