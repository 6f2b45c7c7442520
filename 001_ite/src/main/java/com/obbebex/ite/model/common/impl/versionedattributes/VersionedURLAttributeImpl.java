/*
 * Holds a URL attribute whose value comes back as a java.net.URL after conversion through the
 * attribute's type. The first constructor fixes the type as URL. The other two pass either a
 * transferable with its element or an existing attribute to the base class. toString formats the
 * converted value with the same type.
 */
package com.obbebex.ite.model.common.impl.versionedattributes;

import com.obbebex.ite.attribute.server.api.VersionedAttributeTransferable;
import com.obbebex.ite.model.common.api.attributes.AttributeType;
import com.obbebex.ite.model.common.api.versionedattributes.VersionedAttribute;
import com.obbebex.ite.model.common.api.versionedattributes.VersionedAttributeModelProvider;
import com.obbebex.ite.model.common.api.versionedattributes.VersionedURLAttribute;

import java.net.URL;

public class VersionedURLAttributeImpl extends AbstractVersionedAttribute
		implements VersionedURLAttribute{

	public VersionedURLAttributeImpl(long internalElementId,
			long projectElementId,
			VersionedAttributeModelProvider modelProvider, String key) {
		super(internalElementId,projectElementId,modelProvider,key,AttributeType.URL);
	}	
	
	public VersionedURLAttributeImpl(
			long projectId,
			VersionedAttributeModelProvider modelProvider,
			VersionedAttributeTransferable attributeTransferable,
			VersionedAttributeElement element) {
		super(projectId, modelProvider, attributeTransferable, element);
	}

	public VersionedURLAttributeImpl(VersionedAttribute attribute,
			VersionedAttributeModelProvider provider) {
		super(attribute, provider);
	}

	@Override
	public URL getValue() {
		// If the type's conversion yields anything other than a URL, the cast throws
		// ClassCastException.
		return (URL)getType().convertToAttributeType(super.getValue());
	}

	@Override
	public String toString() {
		return getType().toString(getValue());
	}

}
