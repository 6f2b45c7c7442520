/*
 * Stand-in for the ITE server's API: the controller of the evaluation results.
 */
package com.obbebex.ite.execution.server.api;

import com.obbebex.ite.versioning.server.api.ElementController;

/**
 * Keeps the versions of the evaluation results of the test runs of the projects.
 */
public interface EvaluationResultController extends ElementController<EvaluationResultTransferable, ResultContent> {
}
