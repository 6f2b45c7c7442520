/*
 * Boolean-typed versioned attribute. Its three constructors pass the three creation paths used by
 * the helper, namely new by id and name with the type fixed to BOOLEAN, built from a transferable
 * and/or element, and inherited from a parent, straight to AbstractVersionedAttribute. getValue
 * converts the stored raw value through the attribute type's conversion, and toString formats that
 * converted value with the same type.
 */
package com.obbebex.ite.model.common.impl.versionedattributes;

import com.obbebex.ite.attribute.server.api.VersionedAttributeTransferable;
import com.obbebex.ite.model.common.api.attributes.AttributeType;
import com.obbebex.ite.model.common.api.versionedattributes.VersionedAttribute;
import com.obbebex.ite.model.common.api.versionedattributes.VersionedAttributeModelProvider;
import com.obbebex.ite.model.common.api.versionedattributes.VersionedBooleanAttribute;

public class VersionedBooleanAttributeImpl
        extends AbstractVersionedAttribute
        implements VersionedBooleanAttribute {

    public VersionedBooleanAttributeImpl(long internalElementId, long projectId, VersionedAttributeModelProvider owner, String name) {
        super(internalElementId, projectId, owner, name, AttributeType.BOOLEAN);
    }

    public VersionedBooleanAttributeImpl(long projectId, VersionedAttributeModelProvider owner, VersionedAttributeTransferable transferable, VersionedAttributeElement element) {
        super(projectId, owner, transferable, element);
    }

    public VersionedBooleanAttributeImpl(VersionedAttribute parent, VersionedAttributeModelProvider owner) {
        super(parent, owner);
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
