/*
 * Stand-in for the ITE server's API: the transferable class of a version of an element of a
 * requirement document.
 */
package com.obbebex.ite.requirement.server.trans;

import com.obbebex.ite.requirement.server.api.RequirementElementContent;
import com.obbebex.ite.requirement.server.api.RequirementElementTransferable;
import com.obbebex.ite.versioning.server.api.VersionMetaData;

/**
 * Immutable value object of a {@link RequirementElementTransferable}.
 */
public class RequirementElementTransferableImpl implements RequirementElementTransferable {

	private static final long serialVersionUID = 1L;

	private final long id;
	private final long documentElementId;
	private final VersionMetaData versionMetaData;
	private final RequirementElementContent content;

	public RequirementElementTransferableImpl(long id, long documentElementId, VersionMetaData versionMetaData,
			RequirementElementContent content) {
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
	public RequirementElementContent getContent() {
		return content.copy();
	}
}
