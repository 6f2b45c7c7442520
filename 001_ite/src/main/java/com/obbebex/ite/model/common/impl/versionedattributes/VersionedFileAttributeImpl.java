package com.obbebex.ite.model.common.impl.versionedattributes;

import com.obbebex.ite.attribute.server.api.VersionedAttributeTransferable;
import com.obbebex.ite.model.common.api.attributes.AttributeFlag;
import com.obbebex.ite.model.common.api.attributes.AttributeType;
import com.obbebex.ite.model.common.api.versionedattributes.VersionedAttribute;
import com.obbebex.ite.model.common.api.versionedattributes.VersionedAttributeModelProvider;
import com.obbebex.ite.model.common.api.versionedattributes.VersionedFileAttribute;

import java.io.File;
import java.util.Set;

/**
 * Editable file attribute created with AttributeType.FILE. getValue converts the raw stored value
 * to a File on every read.
 */
public class VersionedFileAttributeImpl extends AbstractVersionedAttribute
		implements VersionedFileAttribute{

	public VersionedFileAttributeImpl(long internalElementId,
			long projectElementId,
			VersionedAttributeModelProvider modelProvider, String key) {
		super(internalElementId,projectElementId,modelProvider,key,AttributeType.FILE);
	}	
	
	public VersionedFileAttributeImpl(
			long projectId,
			VersionedAttributeModelProvider modelProvider,
			VersionedAttributeTransferable attributeTransferable,
			VersionedAttributeElement element) {
		super(projectId, modelProvider, attributeTransferable, element);
	}

	public VersionedFileAttributeImpl(VersionedAttribute attribute,
			VersionedAttributeModelProvider provider) {
		super(attribute, provider);
	}

	@Override
	public File getValue() {
		return (File)getType().convertToAttributeType(super.getValue());
	}

	@Override
	public void  setValue(Object inputParameter) {
		// The value is stored first and checked afterwards, so a value that fails validation is
		// already set when the exception is thrown.
		super.setValue(inputParameter);
		// with the VALIDATE flag the stored value must point to an existing file
		if (getValue() != null) {
			Set<AttributeFlag> flags = getFlags();
			if (flags.contains(AttributeFlag.VALIDATE)) {
				// If the conversion gives back anything other than a File, it is not checked and
				// passes.
				Object file = getType().convertToAttributeType(getValue());
				if (file instanceof File) {
					if (!((File) file).isFile()) {
						// toString formats the value that was just stored, so the message shows
						// the rejected path.
						throw new RuntimeException("not a file `" + toString() +"`");
					}
				}
			}
		}
	}

	@Override
	public String toString() {
		return getType().toString(getValue());
	}

	@Override
	public boolean exists() {
		return getValue().exists();
	}

}
