/*
 * Boolean view of one attribute version built from a transferable: getValue converts the raw value
 * through the attribute type, and toString formats the converted value through that type.
 */
package com.obbebex.ite.model.common.impl.versionedattributes;

import com.obbebex.ite.attribute.server.api.VersionedAttributeTransferable;
import com.obbebex.ite.model.common.api.versionedattributes.VersionedBooleanAttribute;

public class VersionedBooleanAttributeVersionImpl
        extends AbstractVersionedAttributeVersion
        implements VersionedBooleanAttribute {

    public VersionedBooleanAttributeVersionImpl(VersionedAttributeTransferable transferable) {
        super(transferable);
    }

    @Override
    public Boolean getValue() {
        return (Boolean) getType().convertToAttributeType(super.getValue());
    }

    @Override
    public String toString() {
        return getType().toString(getValue());
    }
}
