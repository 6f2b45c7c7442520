/*
 * Stand-in for the ITE server's API: the controller of the TRM execution results.
 */
package com.obbebex.ite.trm4.server.api;

import com.obbebex.ite.execution.server.api.ResultContent;
import com.obbebex.ite.versioning.server.api.ElementController;

/**
 * Keeps the versions of the results of the test runs executed with TRM.
 */
public interface TrmExecutionResultController extends ElementController<TrmExecutionResultTransferable, ResultContent> {
}
