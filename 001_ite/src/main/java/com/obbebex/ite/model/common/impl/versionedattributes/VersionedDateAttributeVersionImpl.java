/*
 * Presents one stored version of a date attribute, built from a transferable by the base class.
 * The raw value is converted into a Date through the attribute's type, and toString formats that
 * converted value with the same type.
 */
package com.obbebex.ite.model.common.impl.versionedattributes;

import com.obbebex.ite.attribute.server.api.VersionedAttributeTransferable;
import com.obbebex.ite.model.common.api.versionedattributes.VersionedDateAttribute;

import java.util.Date;

public class VersionedDateAttributeVersionImpl extends AbstractVersionedAttributeVersion implements VersionedDateAttribute {

	public VersionedDateAttributeVersionImpl(VersionedAttributeTransferable transferable){
		super(transferable);
	}
	
	@Override
	public Date getValue() {
		return (Date)getType().convertToAttributeType(super.getValue());
	}

	@Override
	public String toString() {
		return getType().toString(getValue());
	}

}
