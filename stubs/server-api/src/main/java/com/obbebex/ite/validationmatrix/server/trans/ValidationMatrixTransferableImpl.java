/*
 * Stand-in for the ITE server's API: the transferable class of a version of a validation matrix.
 */
package com.obbebex.ite.validationmatrix.server.trans;

import com.obbebex.ite.validationmatrix.server.api.ValidationMatrixContent;
import com.obbebex.ite.validationmatrix.server.api.ValidationMatrixTransferable;
import com.obbebex.ite.versioning.server.api.ElementTransferable;
import com.obbebex.ite.versioning.server.api.VersionMetaData;

/**
 * Immutable value object of a {@link ValidationMatrixTransferable}.
 */
public class ValidationMatrixTransferableImpl extends ElementTransferable<ValidationMatrixContent> implements
		ValidationMatrixTransferable {

	private static final long serialVersionUID = 1L;

	public ValidationMatrixTransferableImpl(long id, VersionMetaData versionMetaData, ValidationMatrixContent content) {
		super(id, versionMetaData, content);
	}

	@Override
	protected ValidationMatrixContent copy(ValidationMatrixContent original) {
		return original.copy();
	}
}
