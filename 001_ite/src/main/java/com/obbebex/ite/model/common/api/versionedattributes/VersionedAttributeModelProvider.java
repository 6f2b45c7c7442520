package com.obbebex.ite.model.common.api.versionedattributes;

import com.obbebex.event.api.Event;
import com.obbebex.ite.model.common.api.attributes.AttributeType;

/**
 * Callback side for attribute elements: renames, creations and value changes are reported here,
 * and events are fired through it.
 */
public interface VersionedAttributeModelProvider extends VersionedAttributeProvider {

    String getElementClassName();

    void notifyRenameVersionedAttribute(AttributeType attributeType, String oldName, String newName);

    void notifyAttributeCreated(VersionedAttribute versionedAttribute);

    void notifyValueChanged(VersionedAttribute versionedAttribute, Object value);

    /**
     * Utility method for generating new ID values for newly created elements
     * which are being managed by element.
     */
    long generateNewId();

    void updateParentId(long oldParentId, long newParentId);

    VersionedAttributeOwnerElement getOwnerElement();

    void checkIfCurrent();

    void fireEvent(Event event);
}
