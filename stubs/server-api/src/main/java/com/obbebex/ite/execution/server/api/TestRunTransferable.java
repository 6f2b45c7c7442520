/*
 * Stand-in for the ITE server's API: the transferable of a version of a test run.
 */
package com.obbebex.ite.execution.server.api;

import com.obbebex.ite.versioning.server.api.ElementTransferable;
import com.obbebex.ite.versioning.server.api.VersionMetaData;

/**
 * One version of a test run.
 */
public final class TestRunTransferable extends ElementTransferable<TestRunContent> {

	private static final long serialVersionUID = 1L;

	public TestRunTransferable(long id, VersionMetaData versionMetaData, TestRunContent content) {
		super(id, versionMetaData, content);
	}
}
