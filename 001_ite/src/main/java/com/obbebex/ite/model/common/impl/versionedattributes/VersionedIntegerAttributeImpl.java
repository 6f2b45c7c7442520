/*
 * Holds an integer attribute whose value comes back as a Long after conversion through the
 * attribute's type. The first constructor fixes the type as INTEGER. The other two pass either a
 * transferable with its element or an existing attribute to the base class. Text output checks for
 * a null value and the attribute's flags before it uses the type's formatter.
 */
package com.obbebex.ite.model.common.impl.versionedattributes;

import com.obbebex.ite.attribute.server.api.VersionedAttributeTransferable;
import com.obbebex.ite.model.common.api.attributes.AttributeFlag;
import com.obbebex.ite.model.common.api.attributes.AttributeType;
import com.obbebex.ite.model.common.api.versionedattributes.VersionedAttribute;
import com.obbebex.ite.model.common.api.versionedattributes.VersionedAttributeModelProvider;
import com.obbebex.ite.model.common.api.versionedattributes.VersionedIntegerAttribute;

import java.util.Set;

public class VersionedIntegerAttributeImpl extends AbstractVersionedAttribute
		implements VersionedIntegerAttribute {

	public VersionedIntegerAttributeImpl(
			long internalElementId,
			long projectElementId,
			VersionedAttributeModelProvider modelProvider, 
			String key) {
		super(internalElementId,projectElementId,modelProvider,key,AttributeType.INTEGER);
	}	

	public VersionedIntegerAttributeImpl(
			long projectId,
			VersionedAttributeModelProvider modelProvider,
			VersionedAttributeTransferable attributeTransferable,
			VersionedAttributeElement element) {
		super(projectId, modelProvider, attributeTransferable, element);
	}

	public VersionedIntegerAttributeImpl(VersionedAttribute attribute,
			VersionedAttributeModelProvider provider) {
		super(attribute, provider);
	}

	@Override
	public Long getValue() {
		// If the type's conversion yields anything other than a Long, the cast throws
		// ClassCastException.
		return (Long)getType().convertToAttributeType(super.getValue());
	}

	@Override
	public String toString() {
		// An unset value prints as the empty string, so null never reaches the formatter; for
		// example, a fresh attribute with no value gives "".
		if (getValue() == null) {
			return "";
		}
		Set<AttributeFlag> flags = getFlags();
		if (flags.contains(AttributeFlag.HEX_FORMAT)) {
			return null;
		}
		return getType().toString(getValue());
	}

}
