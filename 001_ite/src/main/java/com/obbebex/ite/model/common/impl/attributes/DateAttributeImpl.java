/*
 * Date-typed attribute: setValue converts the input with AttributeType.DATE, stores it in the
 * inherited fValue, then persists it through saveChanges, with no vendor notification. One
 * constructor makes a new attribute by name; the other restores one with its id, creation date and
 * creating user.
 */
package com.obbebex.ite.model.common.impl.attributes;

import com.obbebex.ite.model.common.api.attributes.AttributeType;
import com.obbebex.ite.model.common.api.attributes.DateAttribute;
import com.obbebex.ite.model.user.api.User;

import java.util.Date;

public class DateAttributeImpl extends AbstractAttribute implements DateAttribute {

	public DateAttributeImpl(long projectId, String name, AttributeManager attributeProviderManager) {
		super(projectId, name, AttributeType.DATE, attributeProviderManager);
	}

    public DateAttributeImpl(long projectId, long id, String name, AttributeManager attributeProviderManager, Date creationDate, User creationUser) {
        super(projectId, id, name, AttributeType.DATE, attributeProviderManager, creationDate, creationUser);
    }

	@Override
	public Object getValue() {
		return fValue;
	}

	@Override
	public void setValue(Object value) {
		// The value is converted before it is stored, so fValue holds whatever AttributeType.DATE
		// returns for the input, including null.
		fValue = AttributeType.DATE.convertToAttributeType(value);
		saveChanges();
	}

	@Override
	public String toString() {
		return AttributeType.DATE.toString(fValue);
	}

	@Override
	public DateAttributeImpl clone(AttributeManager attributeProviderManager) {
		// The copy is built with the name-only constructor and bound to the given manager;
		// cloneData then copies the remaining state from this instance.
		DateAttributeImpl result = new DateAttributeImpl(projectId, getName(), attributeProviderManager);
		super.cloneData(this, result);
		return result;		
	}

}
