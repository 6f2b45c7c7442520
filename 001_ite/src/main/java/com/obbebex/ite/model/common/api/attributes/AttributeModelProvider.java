/*
 * Combines attribute lookup and vending with the callbacks through which an attribute model gets
 * new ids, reports renames, additions, removals and value changes, reaches its owner and fires
 * events.
 */
package com.obbebex.ite.model.common.api.attributes;

import com.obbebex.event.api.Event;
import com.obbebex.ite.model.common.impl.attributes.AttributeVendor;

public interface AttributeModelProvider extends AttributeProvider, AttributeVendor {
	long generateNewId();
	
	void notifyRenameAttribute(AttributeType attributeType, String oldName, String newName);
	
	void notifyAttributeAddedOrRemoved();
	
	void attributeAddedOrRemovedNotification();
	
	AttributeOwnerElement getAttributeOwnerElement();
	
	void notifyValueChanged(Attribute attribute, Object value);
	
	void checkIfCurrent();

	void fireEvent(Event event);
}
