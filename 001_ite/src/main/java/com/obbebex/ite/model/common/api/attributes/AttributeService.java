package com.obbebex.ite.model.common.api.attributes;

import com.obbebex.ite.model.common.api.IteTreeItem;
import com.obbebex.ite.model.common.api.async.AsyncService;
import com.obbebex.ite.model.common.impl.attributes.AttributeVendor;

import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * This interface defines the API of the Attribute Services.
 */
public interface AttributeService extends AttributeSetAttributeService,AsyncService {

    /**
     * The method adds a new attribute to an object which is known by its vendor.
     * @param attribute the new attribute which shall be created.
     * @return the created attribute.
     */
    public Attribute addAttribute(AttributeVendor bridge, Attribute attribute);

    /**
     * This method creates a new attribute.
     * @param name the name of the new attribut.
     * @param type the type of the new attribute.
     * @return the created attribute object.
     */
    public Attribute createAttribute(AttributeVendor bridge, AttributeType type, String name);

    /**
     * This method returns an attribute with a specific name.
     *
     * @param name the name of the attribute to be returned.
     * @return the attribute with the given name.
     */
    Attribute getAttribute(AttributeVendor bridge, String name);

    /**
     * This method removes an attribute from an item.
     * @param bridge the item where the attributes should be returned.
     * @param name the name of the Attribute which shall be deleted.
     */
    void deleteAttribute(AttributeVendor bridge, String name);

    /**
     * This method sets an attribute value.
     * @param name the name of the attribute value.
     * @param newValue the new value of this attribute.
     */
    public Object setAttributeValue(AttributeVendor bridge,String name, Object newValue);

    /**
     * This method returns an attribute value.
     * @param name the name of the attribute which value shall be returned.
     * @return the value of this attribute.
     */
    public Object getAttributeValue(AttributeVendor bridge, String name);

    /**
     * Returns a full list of attributes.
     * @return the list of attributes.
     */
    List<Attribute> getAttributeList(AttributeVendor bridge);

    /**
     * Returns the attribute as a map where the name of the attribute is the key,
     * and the attribue object it self is the value.
     * @return the map of attributes.
     */
    Map<String, Attribute> getAttributeMap(AttributeVendor bridge);

    /**
     * This method gives a iterator of all attributes to the caller.
     * @return the iterator of the attributes.
     */
   Iterator<Attribute> getAttributeIterator(AttributeVendor bridge);

    /**
     * Returns the test object item for the specified attribute.
     * @param attributeName the name of the attribute.
     * @return the test object item which is the owner of the specified attribute.
     */
     IteTreeItem getAttributeOwnerItem(AttributeVendor tob,String attributeName);
 }
