/*
 * Source of an element's versioned attributes, which are looked up, created and removed by name.
 * As a version ID provider it also carries an element ID and a version ID.
 */
package com.obbebex.ite.model.common.api.versionedattributes;

import com.obbebex.ite.model.common.api.attributes.AttributeType;
import com.obbebex.ite.model.common.api.service.VersionIdProvider;
import com.obbebex.ite.query.api.annotation.CriterionProperty;

import java.util.List;

public interface VersionedAttributeProvider extends VersionIdProvider {

    VersionedAttribute getVersionedAttribute(String name);

    void removeVersionedAttribute(String attributeName);

    VersionedAttribute createVersionedAttribute(AttributeType type, String name);

    /**
     * The attribute list is exposed as a query criterion.
     */
    @CriterionProperty
    List<? extends VersionedAttribute> getVersionedAttributes();

    boolean hasVersionedAttributeNamed(String name);

}
