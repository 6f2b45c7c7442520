/*
 * Stand-in for the ITE server's API: the transferable class of a version of an element of a test
 * definition document.
 */
package com.obbebex.ite.testdefinition.server.trans;

import com.obbebex.ite.common.server.trans.DocumentElementTransferableImpl;
import com.obbebex.ite.testdefinition.server.api.TestDefinitionElementContent;
import com.obbebex.ite.testdefinition.server.api.TestDefinitionElementTransferable;
import com.obbebex.ite.versioning.server.api.VersionMetaData;

/**
 * Immutable value object of a {@link TestDefinitionElementTransferable}.
 */
public class TestDefinitionElementTransferableImpl extends
		DocumentElementTransferableImpl<TestDefinitionElementContent> implements TestDefinitionElementTransferable {

	private static final long serialVersionUID = 1L;

	public TestDefinitionElementTransferableImpl(long id, long documentElementId, VersionMetaData versionMetaData,
			TestDefinitionElementContent content) {
		super(id, documentElementId, versionMetaData, content);
	}
}
