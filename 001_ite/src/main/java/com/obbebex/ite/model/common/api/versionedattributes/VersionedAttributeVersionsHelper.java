/*
 * Read access to a set of versioned attributes: the full list, one attribute by name, or a name
 * check.
 */
package com.obbebex.ite.model.common.api.versionedattributes;

import java.util.List;

public interface VersionedAttributeVersionsHelper {

    List<? extends VersionedAttribute> getVersionedAttributeList();

    VersionedAttribute getVersionedAttribute(String attributeName);

    boolean hasAttributeWithName(String name);

}
