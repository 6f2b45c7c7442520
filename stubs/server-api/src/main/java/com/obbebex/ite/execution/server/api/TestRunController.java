/*
 * Stand-in for the ITE server's API: the controller of the test runs.
 */
package com.obbebex.ite.execution.server.api;

import com.obbebex.ite.versioning.server.api.ElementController;

/**
 * Keeps the versions of the test runs of the projects.
 */
public interface TestRunController extends ElementController<TestRunTransferable, TestRunContent> {
}
