/*
 * Real-number attribute: setValue converts the input with AttributeType.REAL, stores it in the
 * inherited fValue, then persists it through saveChanges, with no vendor notification. One
 * constructor makes a new attribute by name; the other restores one with its id, creation date and
 * creating user.
 */
package com.obbebex.ite.model.common.impl.attributes;

import com.obbebex.ite.model.common.api.attributes.AttributeType;
import com.obbebex.ite.model.common.api.attributes.RealAttribute;
import com.obbebex.ite.model.user.api.User;

import java.util.Date;

public class RealAttributeImpl extends AbstractAttribute implements RealAttribute {

	public RealAttributeImpl(long projectId, String name, AttributeManager attributeProviderManager) {
		super(projectId, name, AttributeType.REAL, attributeProviderManager);
	}

    public RealAttributeImpl(long projectId, long id, String name, AttributeManager attributeProviderManager, Date creationDate, User creationUser) {
        super(projectId, id, name, AttributeType.REAL, attributeProviderManager, creationDate, creationUser);
    }

	@Override
	public Object getValue() {
		return fValue;
	}

	@Override
	public void setValue(Object value) {
		// fValue holds the converted form, not the raw argument, so getValue returns whatever
		// AttributeType.REAL produced.
		fValue = AttributeType.REAL.convertToAttributeType(value);
		saveChanges();
	}
	
	@Override
	public String toString() {
		return AttributeType.REAL.toString(fValue);
	}

	@Override
	public RealAttributeImpl clone(AttributeManager attributeProviderManager) {
		// The copy is built with the name-only constructor on the new manager; cloneData then
		// copies this instance's state into it.
		RealAttributeImpl result = new RealAttributeImpl(projectId, getName(), attributeProviderManager);
		super.cloneData(this, result);
		return result;		
	}

}
