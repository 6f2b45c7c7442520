/*
 * URL attribute: setValue converts the input with AttributeType.URL, stores it in the inherited
 * fValue, then persists it through saveChanges, with no vendor notification. One constructor makes
 * a new attribute by name; the other restores one with its id, creation date and creating user.
 */
package com.obbebex.ite.model.common.impl.attributes;

import com.obbebex.ite.model.common.api.attributes.AttributeType;
import com.obbebex.ite.model.common.api.attributes.URLAttribute;
import com.obbebex.ite.model.user.api.User;

import java.util.Date;

public class URLAttributeImpl extends AbstractAttribute implements URLAttribute {

	public URLAttributeImpl(long projectId, String name, AttributeManager attributeProviderManager) {
		super(projectId, name, AttributeType.URL, attributeProviderManager);
	}

    public URLAttributeImpl(long projectId, long id, String name, AttributeManager attributeProviderManager, Date creationDate, User creationUser) {
        super(projectId, id, name, AttributeType.URL, attributeProviderManager, creationDate, creationUser);
    }

	@Override
	public Object getValue() {
		return fValue;
	}

	@Override
	public void setValue(Object value) {
		// The converted value replaces fValue unconditionally and is saved on each call.
		fValue = AttributeType.URL.convertToAttributeType(value);
		saveChanges();
	}
	
	@Override
	public String toString() {
		return AttributeType.URL.toString(fValue);
	}

	@Override
	public URLAttributeImpl clone(AttributeManager attributeProviderManager) {
		// The copy uses the name-only constructor bound to the given manager; cloneData copies the
		// rest.
		URLAttributeImpl result = new URLAttributeImpl(projectId, getName(), attributeProviderManager);
		super.cloneData(this, result);
		return result;		
	}

}
