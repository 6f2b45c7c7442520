/*
 * Presents one stored version of an integer attribute, built from a transferable. The raw value is
 * converted into a Long through the attribute's type. toString checks for null and the version's
 * flags before it formats the value.
 */
package com.obbebex.ite.model.common.impl.versionedattributes;

import com.obbebex.ite.attribute.server.api.VersionedAttributeTransferable;
import com.obbebex.ite.model.common.api.attributes.AttributeFlag;
import com.obbebex.ite.model.common.api.versionedattributes.VersionedIntegerAttribute;

import java.util.Set;

public class VersionedIntegerAttributeVersionImpl extends AbstractVersionedAttributeVersion implements VersionedIntegerAttribute {

	public VersionedIntegerAttributeVersionImpl(VersionedAttributeTransferable transferable){
		super(transferable);
	}
	
	@Override
	public Long getValue() {
		return (Long)getType().convertToAttributeType(super.getValue());
	}

	@Override
	public String toString() {
		// A null value gives "" instead of being passed to the type's formatter.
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
