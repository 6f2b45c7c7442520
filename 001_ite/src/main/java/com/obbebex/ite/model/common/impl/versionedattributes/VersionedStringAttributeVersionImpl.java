/*
 * Presents one stored version of a string attribute, built from a transferable. The raw value is
 * converted into a String through the attribute's type, and toString formats it with that type.
 */
package com.obbebex.ite.model.common.impl.versionedattributes;

import com.obbebex.ite.attribute.server.api.VersionedAttributeTransferable;
import com.obbebex.ite.model.common.api.versionedattributes.VersionedStringAttribute;

public class VersionedStringAttributeVersionImpl extends AbstractVersionedAttributeVersion implements VersionedStringAttribute{

	public VersionedStringAttributeVersionImpl(VersionedAttributeTransferable transferable){
		super(transferable);
	}
	
	@Override
	public String getValue() {
		return (String)getType().convertToAttributeType(super.getValue());
	}

	@Override
	public String toString() {
		return getType().toString(getValue());
	}

}
