/*
 * Integer-typed attribute: setValue converts the input with AttributeType.INTEGER, stores it in
 * fValue and saves it. toString depends on both the value and the attribute's flags.
 */
package com.obbebex.ite.model.common.impl.attributes;

import com.obbebex.ite.model.common.api.attributes.AttributeFlag;
import com.obbebex.ite.model.common.api.attributes.AttributeType;
import com.obbebex.ite.model.common.api.attributes.IntegerAttribute;
import com.obbebex.ite.model.user.api.User;

import java.util.Date;
import java.util.Set;

public class IntegerAttributeImpl extends AbstractAttribute implements IntegerAttribute {

	public IntegerAttributeImpl(long projectId, String name, AttributeManager attributeProviderManager) {
		super(projectId, name, AttributeType.INTEGER, attributeProviderManager);
	}

    public IntegerAttributeImpl(long projectId, long id, String name, AttributeManager attributeProviderManager, Date creationDate, User creationUser) {
        super(projectId, id, name, AttributeType.INTEGER, attributeProviderManager, creationDate, creationUser);
    }

	@Override
	public Object getValue() {
		return fValue;
	}

	@Override
	public void setValue(Object value) {
		// Conversion happens before storage, and saveChanges runs on every call, including when
		// the result is null.
		fValue = AttributeType.INTEGER.convertToAttributeType(value);
		saveChanges();
	}
	
	@Override
	public String toString() {
		// An unset value prints as an empty string, not through the type's formatter.
		if(fValue == null) {
			return "";
		}
		
		Set<AttributeFlag> flags = getFlags();

		// hex formatting is not supported here
		if(flags.contains(AttributeFlag.HEX_FORMAT)) {
			// Callers must handle a null string whenever the HEX_FORMAT flag is present.
			return null;

		} else {
			return AttributeType.INTEGER.toString(fValue);
		}
	}

	@Override
	public IntegerAttributeImpl clone(AttributeManager attributeProviderManager) {
		// The name-only constructor binds the copy to the given manager, and cloneData copies the
		// rest.
		IntegerAttributeImpl result = new IntegerAttributeImpl(projectId, getName(), attributeProviderManager);
		super.cloneData(this, result);
		return result;		
	}

}
