/*
 * Declares per-element attribute handling: an element's own attribute list and its full list,
 * lookup and existence checks by name, creation and removal, inherited copies, a content
 * comparison, and conversion of attributes to and from transferables when a version is applied.
 */
package com.obbebex.ite.model.common.api.attributes;

import com.obbebex.ite.attribute.server.api.AttributeTransferable;

import java.util.List;

public interface AttributesHelper {
	List<? extends Attribute> getOwnAttributeList();

	List<? extends Attribute> getAttributeList();

	Attribute getAttribute(String name);
	
	boolean hasAttributeWithName(String name);

	Attribute createAttribute(long id, String attrName, AttributeType type);
	
	/**
	 * Declares IllegalArgumentException as a possible outcome of removal by name.
	 */
	Attribute removeAttribute(String attrName) throws IllegalArgumentException;

	Attribute notifyValueChanged(Attribute attr);

	void notifyRenameAttribute(AttributeType attributeType, String oldName, String newName);

	Attribute createInheritedAttribute(Attribute attr);

	boolean containsAttribute(Attribute attr);

	void refreshInheritedAttributes();
	
	boolean areAttributesContentEqual();
	
	void setVersion(long version, long basedOnVersionId, List<AttributeTransferable> attributeTransferables);
	
	List<AttributeTransferable> generateAttributesTransferables();
}
