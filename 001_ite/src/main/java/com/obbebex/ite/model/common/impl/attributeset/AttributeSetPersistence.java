package com.obbebex.ite.model.common.impl.attributeset;

import com.obbebex.ite.model.common.api.attributes.Attribute;
import com.obbebex.ite.model.common.api.attributes.AttributeSet;
import com.obbebex.ite.model.common.api.attributes.AttributeType;
import com.obbebex.ite.model.common.impl.attributes.AttributeVendor;
import com.obbebex.ite.model.project.api.Project;

import java.util.List;

/**
 * Persistence for AttributeSets and Attributes.
 */
public interface AttributeSetPersistence {

	/**
	 * Add a new Attribute to the Attribute-Set.
	 * @param attributeSet Attribute-Set
	 * @param attribute Attribute
	 */
	void addAttribute(AttributeSet attributeSet, Attribute attribute);

	/**
	 * Create a new Attribute from given data
	 * @param attributeSet Attribute-Set
	 * @param type Type
	 * @param name Name
	 * @return new Attribute
	 */
	Attribute createAttribute(AttributeSet attributeSet, AttributeType type,
			String name );

	/**
	 * Create a new Attribute-Set from scratch.
	 * @param project Project
	 * @param name name
	 * @param description description
	 * @return new Attribute-Set
	 */
	AttributeSet createAttributeSet(Project project, String name,
			String description);

	/**
	 * Delete an attribute from Attribute-Set.
	 * @param attributeSet Attribute-Set
	 * @param name name of Attribute to delete
	 */
	void deleteAttribute(AttributeSet attributeSet, String name);
	/**
	 * Delete an Attribute-Set.
	 * @param attributeSet Attribute-Set
	 */
	void deleteAttributeSet(AttributeSet attributeSet);
	/**
	 * Delete all attributes of existing an Attribute-Set.
	 * @param attributeSet Attribute-Set
	 */
	void deleteAttributeSetAttributes(AttributeSet attributeSet);
	/**
	 * Get all Attributes of Attribute-Set. 
	 * @param attributeSet Attribute-Set
	 * @return all Attributes of Attribute-Set
	 */
	List<Attribute> getAttributes(AttributeSet attributeSet);
	/**
	 * Get Attribute of Attribute-Set with name.
	 * @param attributeSet Attribute-Set
	 * @param name name of attribute
	 * @return Attribute
	 */
	Attribute getAttributeByName(AttributeSet attributeSet, String name);

	/**
	 * Get Attribute-Set with name.
	 * @param projectId project Id
	 * @param name name
	 * @return Attribute-Set
	 */
	AttributeSet getAttributeSetByName(long projectId, String name);

	/**
	 * Get AttributeSet using this Vendor.
	 * @param vendor vendor of Attributes
	 * @return Attribute-Set
	 */
	AttributeSet getAttributeSetByVendor(AttributeVendor vendor);
	/**
	 * Get Attribute-Set by id.
	 * @param id id of Attribute-Set
	 * @param projectId projectId
	 * @return Attribute-Set
	 */
	AttributeSet getAttributeSetById(Long id, Long projectId);

	/**
	 * Get all Attribute-Sets in project.
	 * @param project Project
	 */
	List<? extends AttributeSet> getAttributeSetsByProject(Project project);

	/**
	 * Update Attribute-Set with actual values.
	 * @param attributeSet Attribute-Set
	 */
	void updateAttributeSet(AttributeSet attributeSet);

	/**
	 * Create a new Attribute from given data
	 * @param attributeSet Attribute-Set
	 * @param projectId project Id
	 * @param type Type
	 * @param name Name
	 * @param constraints Constraints	 
	 * @param localId local Id
	 * @return new Attribute
	 */
	Attribute createAttribute(AttributeSet attributeSet, String name, Object constraints, AttributeType type, String projectId, long localId );	
	/**
	 * Update Attribute in persistence.
	 * @param attribute Attribute
	 */
	void updateAttribute(Attribute attribute);
}
