/*
 * Stand-in for the ITE server's API: the transferable class of a version of an element of a test
 * definition document.
 */
package com.obbebex.ite.testdefinition.server.trans;

import com.obbebex.ite.testdefinition.server.api.TestDefinitionElementContent;
import com.obbebex.ite.testdefinition.server.api.TestDefinitionElementTransferable;
import com.obbebex.ite.versioning.server.api.VersionMetaData;

/**
 * Immutable value object of a {@link TestDefinitionElementTransferable}.
 */
public class TestDefinitionElementTransferableImpl implements TestDefinitionElementTransferable {

	private static final long serialVersionUID = 1L;

	private final long id;
	private final long documentElementId;
	private final VersionMetaData versionMetaData;
	private final TestDefinitionElementContent content;

	public TestDefinitionElementTransferableImpl(long id, long documentElementId, VersionMetaData versionMetaData,
			TestDefinitionElementContent content) {
		this.id = id;
		this.documentElementId = documentElementId;
		this.versionMetaData = versionMetaData;
		this.content = content.copy();
	}

	@Override
	public long getId() {
		return id;
	}

	@Override
	public long getVersionId() {
		return versionMetaData.getVersionId();
	}

	@Override
	public VersionMetaData getVersionMetaData() {
		return versionMetaData;
	}

	@Override
	public long getDocumentElementId() {
		return documentElementId;
	}

	@Override
	public TestDefinitionElementContent getContent() {
		return content.copy();
	}
}
