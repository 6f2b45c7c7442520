package com.obbebex.ite.model.common.api.attributes;

import com.obbebex.ite.query.api.annotation.CriterionProperty;

import java.util.Iterator;
import java.util.List;

/**
 * Attribute Providers are backend objects which has the access to
 * the attribute system in order to modify and create attributes.
 */
public interface AttributeProvider {

    /**
     * Getter for a specified attribute with help of the name.
     *
     * @param name the name to find the attribute.
     * @return a corresponding attribute.
     */
    Attribute getAttribute(String name);

    /**
     * This method returns the origin java type of the attribute.
     *
     * @param name the name of the attribute.
     * @return the attribute value with the java runtime type.
     */
    Object getAttributeValue(String name);

    /**
     * This method sets the value of the attribute over the name.
     *
     * @param name  the name of the attribute which shall be changed.
     * @param value the new value of the attribute.
     * @return the attribute object on which the value was set.
     */
    Object setAttributeValue(String name, Object value);

    /**
     * This method will remove an attribute with help of the name.
     *
     * @param name the name of the attribute which shall be removed.
     */
    void removeAttribute(String name);

    /**
     * This method adds a new attribute to an attribute provider object.
     *
     * @param attribute the new attribute which should be added.
     * @return the created attribute.
     */
    Attribute addAttribute(Attribute attribute);

    /**
     * This method create a new attribute.
     *
     * @param type the type of the attributes which shall be created.
     * @param name the name of the attributes which shall be create.
     * @return created attribute.
     */
    Attribute createAttribute(AttributeType type, String name);

    /**
     * Assign an attribute set to an attribute provider.
     *
     * @param attributeSet the attributeSet to be assigned.
     */
    void assignAttributeSet(AttributeSet attributeSet);

    /**
     * Removes an assigned attribute set from an attribute provider.
     */
    void deassignAttributeSet();

    /**
     * Getter for an attribute set which is assigned to this attribute provider.
     *
     * @return the attribute set whith is assigned to this provider.
     */
    AttributeSet getAttributeSet();

    /**
     * This method returns an iterator of all attributes which are available at this test item.
     *
     * @return An iterator of all attributes of this test item.
     */
    Iterator<Attribute> getAttributeIterator();

    /**
     * This method returns a list of attributes.
     *
     * @return the attribute list of this test environment object.
     */
    @CriterionProperty()
    List<Attribute> getAttributeList();

}
