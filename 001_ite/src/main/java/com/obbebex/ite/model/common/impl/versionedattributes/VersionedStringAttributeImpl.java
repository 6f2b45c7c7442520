/*
 * Holds a string attribute whose value comes back as a String after conversion through the
 * attribute's type. The first constructor fixes the type as STRING. The other two pass either a
 * transferable with its element or an existing attribute to the base class. toString formats the
 * converted value with the same type.
 */
package com.obbebex.ite.model.common.impl.versionedattributes;

import com.obbebex.ite.attribute.server.api.VersionedAttributeTransferable;
import com.obbebex.ite.model.common.api.attributes.AttributeType;
import com.obbebex.ite.model.common.api.versionedattributes.VersionedAttribute;
import com.obbebex.ite.model.common.api.versionedattributes.VersionedAttributeModelProvider;
import com.obbebex.ite.model.common.api.versionedattributes.VersionedStringAttribute;

public class VersionedStringAttributeImpl extends AbstractVersionedAttribute
		implements VersionedStringAttribute {

	public VersionedStringAttributeImpl(
			long internalElementId,
			long projectElementId,
			VersionedAttributeModelProvider modelProvider, 
			String key) {
		super(internalElementId,projectElementId,modelProvider,key,AttributeType.STRING);
	}	

	public VersionedStringAttributeImpl(
			long projectId,
			VersionedAttributeModelProvider modelProvider,
			VersionedAttributeTransferable attributeTransferable,
			VersionedAttributeElement element) {
		super(projectId, modelProvider, attributeTransferable, element);
	}

	public VersionedStringAttributeImpl(VersionedAttribute attribute,
			VersionedAttributeModelProvider provider) {
		super(attribute, provider);
	}

	@Override
	public String getValue() {
		// If the type's conversion yields anything other than a String, the cast throws
		// ClassCastException.
		return (String)getType().convertToAttributeType(super.getValue());
	}

	@Override
	public String toString() {
		return getType().toString(getValue());
	}

}
