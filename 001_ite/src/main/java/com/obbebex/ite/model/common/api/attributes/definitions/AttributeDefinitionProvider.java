/*
 * Holds attribute definitions that can be listed, looked up by name, added with an attribute type,
 * removed, and persisted with save.
 */
package com.obbebex.ite.model.common.api.attributes.definitions;

import com.obbebex.ite.model.common.api.attributes.AttributeType;

import java.util.List;

public interface AttributeDefinitionProvider {
	List<AttributeDefinition> getAttributeDefinitions();

	AttributeDefinition getAttributeDefinition(String attributeName);
	
	AttributeDefinition addAttributeDefinition(String attributeName, AttributeType attributeType);

	void removeAttributeDefinition(AttributeDefinition attrDef);

	void save();
}
