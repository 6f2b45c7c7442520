package com.obbebex.ite.model.document.util;

import com.obbebex.ite.model.common.api.versioning.ModelPersistence;

import java.io.Serializable;

/**
 * The local working copy of a versioned element that holds one content object (an element of a
 * document, a validation matrix): the content its next version gets when it is committed.
 *
 * @param <C>
 *            the content, as the server's transferables hold it
 */
public class ContentElement<C extends Serializable> extends DocumentPartElement {

	private static final long serialVersionUID = 1L;

	private C content;

	public ContentElement(ModelPersistence modelPersistence, C content) {
		super(modelPersistence);
		this.content = content;
	}

	/**
	 * @return the content itself; after a change call {@link #changed()}.
	 */
	public C getContent() {
		return content;
	}

	public void setContent(C content) {
		this.content = content;
	}

	/**
	 * Hands the changed working copy to the persistence.
	 */
	public void changed() {
		notifyUpdate();
	}
}
