/*
 * File-typed attribute: setValue converts the input with AttributeType.FILE and, when the VALIDATE
 * flag is set, rejects values that are not existing regular files. It then stores the value in
 * fValue and calls saveChanges. toString formats through the same type, and clone copies into a
 * new instance bound to another manager.
 */
package com.obbebex.ite.model.common.impl.attributes;

import com.obbebex.ite.model.common.api.attributes.AttributeFlag;
import com.obbebex.ite.model.common.api.attributes.AttributeType;
import com.obbebex.ite.model.common.api.attributes.FileAttribute;
import com.obbebex.ite.model.user.api.User;

import java.io.File;
import java.util.Date;
import java.util.Set;

public class FileAttributeImpl extends AbstractAttribute implements FileAttribute {

	public FileAttributeImpl(long projectId, String name, AttributeManager attributeProviderManager) {
		super(projectId, name, AttributeType.FILE, attributeProviderManager);
	}

    public FileAttributeImpl(long projectId, long id, String name, AttributeManager attributeProviderManager, Date creationDate, User creationUser) {
        super(projectId, id, name, AttributeType.FILE, attributeProviderManager, creationDate, creationUser);
    }

	@Override
	public Object getValue() {
		return fValue;
	}

	@Override
	public void setValue(Object value) {
		Object converted = AttributeType.FILE.convertToAttributeType(value);
		
		// A null conversion result skips validation, so null can always be stored even with
		// VALIDATE set.
		if(converted != null) {
			Set<AttributeFlag> flags = getFlags();
			// The check runs before fValue is assigned, so a rejected value leaves the old value
			// and saves nothing. For example, a File naming a directory fails isFile and throws.
			if(flags.contains(AttributeFlag.VALIDATE) && (converted instanceof File) && !((File)converted).isFile()) {
				throw new RuntimeException("not a file `"+AttributeType.FILE.toString(converted)+"`");
			}
		}
		
		fValue = converted;
		saveChanges();
	}
	
	@Override
	public String toString() {
		return AttributeType.FILE.toString(fValue);
	}

	@Override
	public FileAttributeImpl clone(AttributeManager attributeProviderManager) {
		// The name-only constructor gives the copy the new manager; cloneData copies the rest.
		FileAttributeImpl result = new FileAttributeImpl(projectId, getName(), attributeProviderManager);
		super.cloneData(this, result);
		return result;		
	}

	@Override
	public boolean exists() {
		return false;
	}

}
