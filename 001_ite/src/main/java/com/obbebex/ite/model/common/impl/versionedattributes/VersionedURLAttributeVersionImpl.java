/*
 * Presents one stored version of a URL attribute, built from a transferable. The raw value is
 * converted into a java.net.URL through the attribute's type, and toString formats it with that
 * type.
 */
package com.obbebex.ite.model.common.impl.versionedattributes;

import com.obbebex.ite.attribute.server.api.VersionedAttributeTransferable;
import com.obbebex.ite.model.common.api.versionedattributes.VersionedURLAttribute;

import java.net.URL;

public class VersionedURLAttributeVersionImpl extends AbstractVersionedAttributeVersion implements VersionedURLAttribute {

	public VersionedURLAttributeVersionImpl(VersionedAttributeTransferable transferable){
		super(transferable);
	}
	
	@Override
	public URL getValue() {
		return (URL)getType().convertToAttributeType(super.getValue());
	}

	@Override
	public String toString() {
		return getType().toString(getValue());
	}

}
