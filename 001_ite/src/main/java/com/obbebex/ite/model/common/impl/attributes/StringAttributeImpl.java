/*
 * String attribute: setValue converts the input with AttributeType.STRING, stores it in the
 * inherited fValue, then persists it through saveChanges, with no vendor notification. One
 * constructor makes a new attribute by name; the other restores one with its id, creation date and
 * creating user.
 */
package com.obbebex.ite.model.common.impl.attributes;

import com.obbebex.ite.model.common.api.attributes.AttributeType;
import com.obbebex.ite.model.common.api.attributes.StringAttribute;
import com.obbebex.ite.model.user.api.User;

import java.util.Date;

public class StringAttributeImpl extends AbstractAttribute implements StringAttribute {

	public StringAttributeImpl(long projectId, String name, AttributeManager attributeProviderManager) {
		super(projectId, name, AttributeType.STRING, attributeProviderManager);
	}

    public StringAttributeImpl(long projectId, long id, String name, AttributeManager attributeProviderManager, Date creationDate, User creationUser) {
        super(projectId, id, name, AttributeType.STRING, attributeProviderManager, creationDate, creationUser);
    }

	@Override
	public Object getValue() {
		return fValue;
	}

	@Override
	public void setValue(Object value) {
		// The raw argument is never stored directly; it is converted first, and saveChanges runs
		// on every call.
		fValue = AttributeType.STRING.convertToAttributeType(value);
		saveChanges();
	}

	@Override
	public String toString() {
		return AttributeType.STRING.toString(fValue);
	}

	@Override
	public StringAttributeImpl clone(AttributeManager attributeProviderManager) {
		// The clone gets the same project and name but the given manager; cloneData copies the
		// remaining data.
		StringAttributeImpl result = new StringAttributeImpl(projectId, getName(), attributeProviderManager);
		super.cloneData(this, result);
		return result;		
	}

}
