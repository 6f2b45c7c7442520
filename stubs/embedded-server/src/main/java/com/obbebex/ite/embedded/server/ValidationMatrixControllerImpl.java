/*
 * Stand-in for the ITE server: the controller of validation matrices.
 */
package com.obbebex.ite.embedded.server;

import com.obbebex.ite.validationmatrix.server.api.ValidationMatrixContent;
import com.obbebex.ite.validationmatrix.server.api.ValidationMatrixController;
import com.obbebex.ite.validationmatrix.server.api.ValidationMatrixTransferable;
import com.obbebex.ite.validationmatrix.server.trans.ValidationMatrixTransferableImpl;
import com.obbebex.ite.versioning.server.api.VersionMetaData;

import java.io.File;

/**
 * Keeps the validation matrices, each a document without parts; changes need the right
 * {@value ServerSettings#RIGHT_MODIFY_VALIDATION_MATRICES}.
 */
final class ValidationMatrixControllerImpl extends
		AbstractDocumentController<ValidationMatrixTransferable, ValidationMatrixContent> implements
		ValidationMatrixController {

	ValidationMatrixControllerImpl(File folder, UserContext context) {
		super(folder, context, "validationmatrix", ServerSettings.RIGHT_MODIFY_VALIDATION_MATRICES);
	}

	@Override
	ValidationMatrixTransferable createVersion(long elementId, long documentElementId, VersionMetaData metaData,
			ValidationMatrixContent content) {
		return new ValidationMatrixTransferableImpl(elementId, metaData, content);
	}

	@Override
	boolean isDocument(ValidationMatrixContent content) {
		return true;
	}

	@Override
	public boolean isUserValidationMatrixManager() {
		return isUserManager();
	}

	@Override
	public ValidationMatrixTransferable commitMatrix(long projectId, long elementId, ValidationMatrixContent content,
			String comment, boolean major) {
		return commitElement(projectId, 0, elementId, content, comment, major);
	}
}
