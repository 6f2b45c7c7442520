/*
 * Folder-typed attribute: setValue converts the input with AttributeType.FOLDER and, when the
 * VALIDATE flag is set, rejects values that are not existing directories. It then stores the value
 * in fValue and calls saveChanges. toString formats through the same type, and clone copies into a
 * new instance bound to another manager.
 */
package com.obbebex.ite.model.common.impl.attributes;

import com.obbebex.ite.model.common.api.attributes.AttributeFlag;
import com.obbebex.ite.model.common.api.attributes.AttributeType;
import com.obbebex.ite.model.common.api.attributes.FolderAttribute;
import com.obbebex.ite.model.user.api.User;

import java.io.File;
import java.util.Date;
import java.util.Set;

public class FolderAttributeImpl extends AbstractAttribute implements FolderAttribute {

	public FolderAttributeImpl(long projectId, String name, AttributeManager attributeProviderManager) {
		super(projectId, name, AttributeType.FOLDER, attributeProviderManager);
	}

    public FolderAttributeImpl(long projectId, long id, String name, AttributeManager attributeProviderManager, Date creationDate, User creationUser) {
        super(projectId, id, name, AttributeType.FOLDER, attributeProviderManager, creationDate, creationUser);
    }

	@Override
	public Object getValue() {
		return fValue;
	}

	@Override
	public void setValue(Object value) {
		Object converted = AttributeType.FOLDER.convertToAttributeType(value);
		// A null converted value bypasses validation and is stored as is.
		if(converted != null) {
			Set<AttributeFlag> flags = getFlags();
			// The exception is thrown before fValue changes, so the previous value and the saved
			// state stay intact. For example, a File naming a regular file fails isDirectory.
			if(flags.contains(AttributeFlag.VALIDATE) && (converted instanceof File) && !((File)converted).isDirectory()) {
				throw new RuntimeException("not a directory `"+AttributeType.FOLDER.toString(converted)+"`");
			}
		}
		
		fValue = converted;
		saveChanges();

	}
	
	@Override
	public String toString() {
		return AttributeType.FOLDER.toString(fValue);
	}

	@Override
	public FolderAttributeImpl clone(AttributeManager attributeProviderManager) {
		// The copy is built with the name-only constructor and the given manager; cloneData fills
		// in the rest.
		FolderAttributeImpl result = new FolderAttributeImpl(projectId, getName(), attributeProviderManager);
		super.cloneData(this, result);
		return result;		
	}

}
