package com.obbebex.ite.model.common.api.attributes;

import com.obbebex.ite.model.user.api.User;

import java.util.Date;

/**
 * An attribute provider that groups attributes under its own name and description, with creation
 * and modification user and date. A set cannot itself be assigned another set, so the three
 * assignment methods inherited from AttributeProvider are deprecated here. clone narrows the
 * return type to AttributeSet.
 */
public interface AttributeSet extends AttributeProvider {

    /**
     * Getter method for name of attribute set.
     * @return the name of the attribute set.
     */
    String getName();

    /**
     * Setter method for the name of the attribute set.
     * @param name the name of the attribute.
     */
    void setName(String name);

    /**
     * Getter method for description of attribute set.
     * @return the description of the attribute set.
     */
    String getDescription();

    /**
     * Setter method for the description of the attribute set.
     * @param description the description of the attribute.
     */
    void setDescription(String description);

    /**
     * Returns creation user of the attribute set.
     * @return creation user of the attribute set.
     */
    User getCreationUser();

    /**
     * Return creation date of attribute set.
     * @return creation date of attribute set.
     */
    Date getCreationDate();

    /**
     * Returns last modification user of the attribute set.
     * @return last modification user of the attribute set.
     */
    User getModificationUser();

    /**
     * Returns last modification date of the attribute set.
     * @return last modification date of the attribute set.
     */
    Date getModificationDate();

    /**
     * Attribute sets are not allowed to have an assigned attribute set.
     *
     * @param attributeSet the attributeSet to be assigned.
     */
    @Override
    @Deprecated
    void assignAttributeSet(AttributeSet attributeSet);

    /**
     * Removes an assigned attribute set from an attribute provider.
     */
    @Override
    @Deprecated
    void deassignAttributeSet();


    /**
     * Attribute sets are not allowed to have an assigned attribute set.
     *
     * @return the assigned attribute set.
     */
    @Override
    @Deprecated
    AttributeSet getAttributeSet();

    /**
     * Returns a clone of this object.
     * @return a clone of this object.
     */
    public AttributeSet clone();

}
