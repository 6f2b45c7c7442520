/*
 * Holds a folder attribute whose value comes back as a File after conversion through the
 * attribute's type. Each constructor hands its arguments to the base class, and the first one
 * fixes the type as FOLDER. Setting a value stores it first. When the VALIDATE flag is on, the
 * stored value must then be a directory; otherwise the old raw value is written back and a
 * RuntimeException is thrown.
 */
package com.obbebex.ite.model.common.impl.versionedattributes;

import com.obbebex.ite.attribute.server.api.VersionedAttributeTransferable;
import com.obbebex.ite.model.common.api.attributes.AttributeFlag;
import com.obbebex.ite.model.common.api.attributes.AttributeType;
import com.obbebex.ite.model.common.api.versionedattributes.VersionedAttribute;
import com.obbebex.ite.model.common.api.versionedattributes.VersionedAttributeModelProvider;
import com.obbebex.ite.model.common.api.versionedattributes.VersionedFolderAttribute;

import java.io.File;
import java.util.Set;

public class VersionedFolderAttributeImpl extends AbstractVersionedAttribute
		implements VersionedFolderAttribute{

	public VersionedFolderAttributeImpl(long internalElementId,
			long projectElementId,
			VersionedAttributeModelProvider modelProvider, String key) {
		super(internalElementId,projectElementId,modelProvider,key,AttributeType.FOLDER);
	}	
	
	public VersionedFolderAttributeImpl(
			long projectId,
			VersionedAttributeModelProvider modelProvider,
			VersionedAttributeTransferable attributeTransferable,
			VersionedAttributeElement element) {
		super(projectId, modelProvider, attributeTransferable, element);
	}

	public VersionedFolderAttributeImpl(VersionedAttribute attribute,
			VersionedAttributeModelProvider provider) {
		super(attribute, provider);
	}

	@Override
	public File getValue() {
		return (File)getType().convertToAttributeType(super.getValue());
	}

	@Override
	public void  setValue(Object inputParameter) {
		// The value is stored before the check, and the previous value is put back when the
		// exception is thrown.
		Object previousValue = super.getValue();
		// previousValue is the raw stored form read through super.getValue, not the converted
		// File, so the restore below writes back the same object that was stored before.
		super.setValue(inputParameter);
		// with the VALIDATE flag the stored value must point to an existing directory
		if (getValue() != null) {
			Set<AttributeFlag> flags = getFlags();
			if (flags.contains(AttributeFlag.VALIDATE)) {
				Object folder = getType().convertToAttributeType(getValue());
				// A converted value that is not a File passes without any directory check.
				if (folder instanceof File) {
					if (!((File) folder).isDirectory()) {
						// The message is built before the restore so that toString still shows the
						// rejected path; swapping these two lines would name the old value
						// instead.
						String message = "not a directory `" + toString() +"`";
						super.setValue(previousValue);
						throw new RuntimeException(message);
					}
				}
			}
		}
	}

	@Override
	public String toString() {
		return getType().toString(getValue());
	}

}
