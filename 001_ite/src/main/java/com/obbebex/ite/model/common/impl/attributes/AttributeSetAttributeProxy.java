package com.obbebex.ite.model.common.impl.attributes;

import com.obbebex.ite.attribute.server.api.AttributeTransferable;
import com.obbebex.ite.model.common.api.attributes.Attribute;
import com.obbebex.ite.model.common.api.attributes.AttributeFlag;
import com.obbebex.ite.model.common.api.attributes.AttributeType;

import java.util.List;
import java.util.Set;

/**
 * Operations on attribute sets, keyed by a project or attribute set id. Attributes travel as
 * AttributeTransferable in both directions: create takes the description, type, default value and
 * flags, and update takes a model Attribute.
 */
public interface AttributeSetAttributeProxy {

    /**
     * Get all attribute from specific attribute set
     * @param id
     * @return List of all attribute transferable desired attribute set
     */
    List<? extends AttributeTransferable> getAttributesFromAttributeSet(
            long id);

    /**
     * Create attribute into project attribute set
     * 
     * @param id
     *            - project/attribute set id
     * @param name
     *            - attribute name
     * @param type
     *            - attribute type
     * @param defaultValue
     *            - value of attribute
     * @return - created attribute
     */
    AttributeTransferable createAttribute(long id, String name,
            String description, AttributeType type, Object defaultValue,
            Set<AttributeFlag> flags);

    /**
     * Update attribute
     * 
     * @param id
     *            - project/attribute set id
     * @param attribute
     *            - attribute to update
     * @return - updated attribute
     */
    AttributeTransferable updateAttributeSetAttribute(long id,
            Attribute attribute);

}
