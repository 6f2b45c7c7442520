/*
 * Element that owns versioned attribute elements: it is told of updates and can add or remove
 * them.
 */
package com.obbebex.ite.model.common.api.versionedattributes;

import com.obbebex.ite.model.common.impl.versionedattributes.VersionedAttributeElement;

public interface VersionedAttributeOwnerElement {
    void notifyUpdate();

    void addVersionedAttribute(VersionedAttributeElement attributeElement);

    void removeVersionedAttribute(VersionedAttributeElement attributeElement);
}
