package com.obbebex.ite.model.common.impl.attributes;

import com.obbebex.ite.model.common.api.attributes.Attribute;
import com.obbebex.ite.model.common.api.attributes.AttributeType;
import com.obbebex.ite.model.common.api.attributes.BooleanAttribute;
import com.obbebex.ite.model.user.api.User;

import java.util.Date;

/**
 * Boolean attribute. It is the only type here whose value change notifies the vendor.
 */
public class BooleanAttributeImpl extends AbstractAttribute implements BooleanAttribute {

    public BooleanAttributeImpl(long projectId, String name, AttributeManager attributeProviderManager) {
        super(projectId, name, AttributeType.BOOLEAN, attributeProviderManager);
    }

    public BooleanAttributeImpl(long projectId, long id, String name, AttributeManager attributeProviderManager, Date creationDate, User creationUser) {
        super(projectId, id, name, AttributeType.BOOLEAN, attributeProviderManager, creationDate, creationUser);
    }

    @Override
    public Object getValue() {
        return fValue;
    }

    /**
     * The old value is read before it is overwritten, and it is saved before the vendor is
     * notified. A null value never notifies. The converted value, not the raw argument, is
     * compared with the old value and passed on as the new value.
     */
    @Override
    public void setValue(Object value) {
        Object old = getValue();

        fValue = AttributeType.BOOLEAN.convertToAttributeType(value);

        saveChanges();

        AttributeVendor vendor = getVendor();

        if(vendor != null && value != null && fValue != null && !fValue.equals(old)) {
            vendor.notifyAttributeChange(Attribute.AttributeChangeType.VALUE_CHANGED, getType(), getName(), old, fValue);
        }
    }

    @Override
    public String toString() {
        return AttributeType.BOOLEAN.toString(fValue);
    }

    /**
     * The copy is built with the constructor that takes no id or creation data, under the given
     * manager. cloneData then fills it from this instance.
     */
    @Override
    public BooleanAttributeImpl clone(AttributeManager attributeProviderManager) {
        BooleanAttributeImpl result = new BooleanAttributeImpl(projectId, getName(), attributeProviderManager);
        super.cloneData(this, result);
        return result;
    }


}
