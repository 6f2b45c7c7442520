/*
 * Presents one stored version of a real-number attribute, built from a transferable. The raw value
 * is converted into a Double through the attribute's type, and toString formats it with that type.
 */
package com.obbebex.ite.model.common.impl.versionedattributes;

import com.obbebex.ite.attribute.server.api.VersionedAttributeTransferable;
import com.obbebex.ite.model.common.api.versionedattributes.VersionedRealAttribute;

public class VersionedRealAttributeVersionImpl extends AbstractVersionedAttributeVersion implements VersionedRealAttribute {

	public VersionedRealAttributeVersionImpl(VersionedAttributeTransferable transferable){
		super(transferable);
	}
	
	@Override
	public Double getValue() {
		return (Double)getType().convertToAttributeType(super.getValue());
	}

	@Override
	public String toString() {
		return getType().toString(getValue());
	}

}
