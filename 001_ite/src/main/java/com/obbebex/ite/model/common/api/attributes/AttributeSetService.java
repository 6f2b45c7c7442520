package com.obbebex.ite.model.common.api.attributes;

import com.obbebex.ite.model.common.api.async.AsyncService;
import com.obbebex.ite.model.common.impl.attributes.AttributeVendor;
import com.obbebex.ite.model.project.api.Project;

import java.util.List;

/**
 * Lifecycle of attribute sets: creating them in a project, listing, finding, cloning, deleting,
 * and linking them to attribute vendors. getAttributeSet is overloaded. By vendor it returns the
 * set assigned to that vendor, and by resourceId and name it looks one up directly. The list
 * results use a wildcard element type, so callers can read elements as AttributeSet or Attribute
 * but cannot add anything other than null to those lists.
 */
public interface AttributeSetService extends AsyncService {

    /**
     * Create a new attribute set with the given parameters.
     *
     * @param project     the project the attribute set should be assigned to.
     * @param name        the name of the new attribute set.
     * @param description the description of the new attribute set.
     * @return returns the newly created attribute set.
     */
    AttributeSet createAttributeSet(Project project, String name, String description);

    /**
     * Returns the attribute set assigned to the given attribute provider.
     *
     * @param attributeProvider the attribute provider to check.
     * @return the attribute set assigned to the provider.
     */
    AttributeSet getAttributeSet(AttributeVendor attributeProvider);

    /**
     * Returns a list of all attribute sets available in the project's resources.
     *
     * @param project the project to retrieve the attribute sets from.
     * @return a list of all attribute sets.
     */
    List<? extends AttributeSet> getAttributeSets(Project project);

    /**
     * Delete the given attribute set.
     *
     * @param attributeSet the attribute set to be deleted.
     */
    void deleteAttributeSet(AttributeSet attributeSet);

    /**
     * Returns an attribute set with given resourceId and name.
     *
     * @param resourceId the resourceId of the attribute set.
     * @param name       the name of the attribute set to retrieve.
     * @return an attribute set targeted by the resourceId and name
     */
    AttributeSet getAttributeSet(long resourceId, String name);

    /**
     * Clone the given attribute set.
     *
     * @param set the attribute set to be cloned.
     * @return an instance of a freshly cloned attribute set.
     * @see AttributeSet#clone() for details on what methods and properties are cloned.
     */
    AttributeSet clone(AttributeSet set);

    /**
     * Assign attribute set to attribute provider.
     *
     * @param vendor       the attribute vendor to assign the attribute set to.
     * @param attributeSet the attribute set to be assigned.
     */
    void assignAttributeSet(AttributeVendor vendor, AttributeSet attributeSet);

    /**
     * De-assign the attribute set from a vendor.
     *
     * @param vendor the vendor which should be de-assigned.
     */
    void deassignAttributeSet(AttributeVendor vendor);

    /**
     * Returning a list of attributes from the requested attribute set.
     *
     * @param attributeSet the attribute set the attributes should be retrieved from.
     * @return list of attributes associated with the requested attribute set.
     */
    List<? extends Attribute> getAttributes(AttributeSet attributeSet);
}
