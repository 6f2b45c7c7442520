/*
 * Extends the read view with changes to a set of versioned attributes: creation, inherited copies,
 * removal, renaming, value change notices and parent ID replacement. It also converts the
 * attributes to and from transfer objects.
 */
package com.obbebex.ite.model.common.api.versionedattributes;

import com.obbebex.ite.attribute.server.api.VersionedAttributeTransferable;
import com.obbebex.ite.model.common.api.attributes.AttributeType;

import java.util.List;

public interface VersionedAttributesHelper extends VersionedAttributeVersionsHelper {
    List<VersionedAttributeTransferable> generateVersionedAttributesTransferables();

    VersionedAttribute createAttribute(long id, String attributeName, AttributeType type);

    /**
     * Declares IllegalArgumentException as its failure, although that exception is unchecked.
     */
    void removeVersionedAttribute(String attributeName) throws IllegalArgumentException;

    void setVersion(List<VersionedAttributeTransferable> versionedAttributeTransferables);

    void notifyRenameVersionedAttribute(AttributeType attributeType, String oldName, String newName);

    VersionedAttribute createInheritedAttribute(VersionedAttribute versionedAttribute);

    void notifyValueChanged(VersionedAttribute versionedAttribute, Object value);

    boolean containsAttribute(VersionedAttribute versionedAttribute);

    void replaceParentId(long oldParentId, long newParentId);

    boolean areVersionedAttributesContentEqual();

    void refreshInheritedAttributes(VersionedAttributeProvider provider);
}
