package com.obbebex.ite.requirement.logic;

import com.obbebex.ite.model.common.api.versioning.ModelPersistence;
import com.obbebex.ite.model.document.util.DocumentPartElement;
import com.obbebex.ite.requirement.server.api.RequirementElementContent;

/**
 * The local working copy of an element of a requirement document: the content its next version
 * gets when it is committed.
 */
public class RequirementElement extends DocumentPartElement {

	private static final long serialVersionUID = 1L;

	private RequirementElementContent content;

	public RequirementElement(ModelPersistence modelPersistence, RequirementElementContent content) {
		super(modelPersistence);
		this.content = content;
	}

	/**
	 * @return the content itself; after a change call {@link #changed()}.
	 */
	public RequirementElementContent getContent() {
		return content;
	}

	public void setContent(RequirementElementContent content) {
		this.content = content;
	}

	/**
	 * Hands the changed working copy to the persistence.
	 */
	public void changed() {
		notifyUpdate();
	}
}
