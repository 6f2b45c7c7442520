/*
 * Stand-in for the ITE server's API: the transferable class of a version of a validation matrix.
 */
package com.obbebex.ite.validationmatrix.server.trans;

import com.obbebex.ite.validationmatrix.server.api.ValidationMatrixContent;
import com.obbebex.ite.validationmatrix.server.api.ValidationMatrixTransferable;
import com.obbebex.ite.versioning.server.api.VersionMetaData;

/**
 * Immutable value object of a {@link ValidationMatrixTransferable}.
 */
public class ValidationMatrixTransferableImpl implements ValidationMatrixTransferable {

	private static final long serialVersionUID = 1L;

	private final long id;
	private final VersionMetaData versionMetaData;
	private final ValidationMatrixContent content;

	public ValidationMatrixTransferableImpl(long id, VersionMetaData versionMetaData, ValidationMatrixContent content) {
		this.id = id;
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
	public ValidationMatrixContent getContent() {
		return content.copy();
	}
}
