/*
 * Owner-side services for attributes: saving changes, local id generation, the shared cache,
 * rename notification.
 */
package com.obbebex.ite.model.common.impl.attributes;

public interface AttributeManager {

	void saveChanges(AbstractAttribute attribute);

	long generateLocalId();

	AttributeManagerCache getAdapterCache();

	void notifyNameChange(AttributeVendor av, String oldName, String newName);

}
