/*
 * Presents one stored version of a folder attribute, built from a transferable by the base class.
 * The raw value is converted into a File through the attribute's type, and toString formats it
 * with that type.
 */
package com.obbebex.ite.model.common.impl.versionedattributes;

import com.obbebex.ite.attribute.server.api.VersionedAttributeTransferable;
import com.obbebex.ite.model.common.api.versionedattributes.VersionedFolderAttribute;

import java.io.File;

public class VersionedFolderAttributeVersionImpl extends AbstractVersionedAttributeVersion implements VersionedFolderAttribute {

	public VersionedFolderAttributeVersionImpl(VersionedAttributeTransferable transferable){
		super(transferable);
	}
	
	@Override
	public File getValue() {
		return (File)getType().convertToAttributeType(super.getValue());
	}

	@Override
	public String toString() {
		return getType().toString(getValue());
	}

}
