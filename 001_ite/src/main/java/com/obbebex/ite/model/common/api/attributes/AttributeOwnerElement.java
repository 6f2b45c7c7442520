/*
 * Lets an element hold attribute elements and be told to update.
 */
package com.obbebex.ite.model.common.api.attributes;

import com.obbebex.ite.model.common.impl.attributes.AttributeElement;

public interface AttributeOwnerElement {
	void addAttribute(AttributeElement attribute);
	
	void removeAttribute(AttributeElement attribute);

	void notifyUpdate();
}
