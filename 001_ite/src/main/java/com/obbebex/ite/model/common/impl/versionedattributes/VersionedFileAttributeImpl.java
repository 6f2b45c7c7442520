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
		// The value is checked first and stored afterwards, so a value that fails validation is
		// not set when the exception is thrown.
		// with the VALIDATE flag the new value must point to an existing file
		Object file = inputParameter == null ? null : getType().convertToAttributeType(inputParameter);
		if (file != null) {
			Set<AttributeFlag> flags = getFlags();
			if (flags.contains(AttributeFlag.VALIDATE)) {
				// If the conversion gives back anything other than a File, it is not checked and
				// passes.
				if (file instanceof File) {
					if (!((File) file).isFile()) {
						// The message formats the value that was passed in, so it shows
						// the rejected path.
						throw new RuntimeException("not a file `" + getType().toString((File) file) +"`");
					}
				}
			}
		}
		super.setValue(inputParameter);
	}

	@Override
	public String toString() {
		return getType().toString(getValue());
	}

	@Override
	public boolean exists() {
		File file = getValue();
		return file != null && file.exists();
	}

}
