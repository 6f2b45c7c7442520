/*
 * Holds a real-number attribute whose value comes back as a Double after conversion through the
 * attribute's type. The first constructor fixes the type as REAL. The others pass a transferable
 * with its element, or an existing attribute, to the base class. toString formats the converted
 * value with the same type.
 */
package com.obbebex.ite.model.common.impl.versionedattributes;

import com.obbebex.ite.attribute.server.api.VersionedAttributeTransferable;
import com.obbebex.ite.model.common.api.attributes.AttributeType;
import com.obbebex.ite.model.common.api.versionedattributes.VersionedAttribute;
import com.obbebex.ite.model.common.api.versionedattributes.VersionedAttributeModelProvider;
import com.obbebex.ite.model.common.api.versionedattributes.VersionedRealAttribute;

public class VersionedRealAttributeImpl extends AbstractVersionedAttribute
		implements VersionedRealAttribute{

	public VersionedRealAttributeImpl(long internalElementId,
			long projectElementId,
			VersionedAttributeModelProvider modelProvider, String key) {
		super(internalElementId,projectElementId,modelProvider,key,AttributeType.REAL);
	}	
	
	public VersionedRealAttributeImpl(
			long projectId,
			VersionedAttributeModelProvider modelProvider,
			VersionedAttributeTransferable attributeTransferable,
			VersionedAttributeElement element) {
		super(projectId, modelProvider, attributeTransferable, element);
	}

	public VersionedRealAttributeImpl(VersionedAttribute attribute,
			VersionedAttributeModelProvider provider) {
		super(attribute, provider);
	}

	@Override
	public Double getValue() {
		// If the type's conversion yields anything other than a Double, the cast throws
		// ClassCastException. Storing and reading stay with the base class.
		return (Double)getType().convertToAttributeType(super.getValue());
	}

	@Override
	public String toString() {
		return getType().toString(getValue());
	}

}
