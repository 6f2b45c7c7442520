package com.obbebex.ite.testdefinition.logic;

import com.obbebex.ite.model.common.api.versioning.ModelPersistence;
import com.obbebex.ite.model.document.util.DocumentPartElement;
import com.obbebex.ite.testdefinition.server.api.TestDefinitionElementContent;

/**
 * The local working copy of an element of a test definition document: the content its next
 * version gets when it is committed.
 */
public class TestDefinitionElement extends DocumentPartElement {

	private static final long serialVersionUID = 1L;

	private TestDefinitionElementContent content;

	public TestDefinitionElement(ModelPersistence modelPersistence, TestDefinitionElementContent content) {
		super(modelPersistence);
		this.content = content;
	}

	/**
	 * @return the content itself; after a change call {@link #changed()}.
	 */
	public TestDefinitionElementContent getContent() {
		return content;
	}

	public void setContent(TestDefinitionElementContent content) {
		this.content = content;
	}

	/**
	 * Hands the changed working copy to the persistence.
	 */
	public void changed() {
		notifyUpdate();
	}
}
