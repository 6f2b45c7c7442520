/*
 * Presents one stored version of a file attribute, built from a transferable by the base class.
 * The raw value is turned into a File through the attribute's type, which also formats it for
 * toString.
 */
package com.obbebex.ite.model.common.impl.versionedattributes;

import com.obbebex.ite.attribute.server.api.VersionedAttributeTransferable;
import com.obbebex.ite.model.common.api.versionedattributes.VersionedFileAttribute;

import java.io.File;

public class VersionedFileAttributeVersionImpl extends AbstractVersionedAttributeVersion implements VersionedFileAttribute {

	public VersionedFileAttributeVersionImpl(VersionedAttributeTransferable transferable){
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

	@Override
	public boolean exists() {
		// A missing value counts as not existing; getValue converts the raw value again on each of
		// its two calls.
		return getValue() != null && getValue().exists();
	}

}
