package com.obbebex.ite.execution.logic;

import com.obbebex.ite.model.common.api.versioning.ModelElement;
import com.obbebex.ite.model.common.api.versioning.ModelPersistence;

import java.io.Serializable;

/**
 * The local working copy of an element read from the server (see {@link StoredElementAdapter}):
 * the content its next version gets when it is committed.
 */
public class StoredElement extends ModelElement {

	private static final long serialVersionUID = 1L;

	private Serializable content;

	public StoredElement(ModelPersistence modelPersistence) {
		super(modelPersistence);
	}

	public Serializable getContent() {
		return content;
	}

	public void setContent(Serializable content) {
		this.content = content;
	}
}
