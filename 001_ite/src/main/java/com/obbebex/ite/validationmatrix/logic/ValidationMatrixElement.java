package com.obbebex.ite.validationmatrix.logic;

import com.obbebex.ite.model.common.api.versioning.ModelElement;
import com.obbebex.ite.model.common.api.versioning.ModelPersistence;
import com.obbebex.ite.validationmatrix.server.api.ValidationMatrixContent;

/**
 * The local working copy of a validation matrix: the content its next version gets when it is
 * committed.
 */
public class ValidationMatrixElement extends ModelElement {

	private static final long serialVersionUID = 1L;

	private ValidationMatrixContent content;

	public ValidationMatrixElement(ModelPersistence modelPersistence, ValidationMatrixContent content) {
		super(modelPersistence);
		this.content = content;
	}

	/**
	 * @return the content itself; after a change call {@link #changed()}.
	 */
	public ValidationMatrixContent getContent() {
		return content;
	}

	public void setContent(ValidationMatrixContent content) {
		this.content = content;
	}

	/**
	 * Hands the changed working copy to the persistence.
	 */
	public void changed() {
		notifyUpdate();
	}
}
