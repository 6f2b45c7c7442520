/*
 * Stand-in for the ITE server's API: the controller of attribute sets.
 */
package com.obbebex.ite.attribute.server.api;

import java.util.List;

/**
 * Creates, reads, changes, assigns and deletes the attribute sets of a project and the attributes
 * they hold. Every changing call returns the state the server holds afterwards.
 */
public interface AttributeSetController {

	List<? extends AttributeSetTransferable> getAttributeSetsByProject(long projectId);

	List<? extends AttributeSetTransferable> getAttributeSetsByName(long projectId, String name);

	AttributeSetTransferable getAttributeSet(long attributeSetId);

	AttributeSetTransferable createAttributeSet(long projectId, String name, String description);

	AttributeSetTransferable updateAttributeSet(long attributeSetId, String name, String description);

	void deleteAttributeSet(long attributeSetId);

	/**
	 * Assigns the set to the element; an element holds at most one set.
	 */
	void assignAttributeSet(long projectId, String elementClass, long elementId, long attributeSetId);

	/**
	 * Removes the assignment of the element's set.
	 */
	void deassignAttributeSet(long projectId, String elementClass, long elementId);

	/**
	 * @return the attributes of the set.
	 */
	List<? extends AttributeTransferable> getAttributes(long attributeSetId);

	/**
	 * @return the attributes of all sets of the project.
	 */
	List<? extends AttributeTransferable> getAttributesByProject(long projectId);

	StringAttributeTransferable createStringAttribute(long attributeSetId, String name, String value, String type,
			String description, long flags);

	LongAttributeTransferable createLongAttribute(long attributeSetId, String name, Long value, String type,
			String description, long flags);

	DoubleAttributeTransferable createDoubleAttribute(long attributeSetId, String name, Double value, String type,
			String description, long flags);

	StringAttributeTransferable updateStringAttribute(long attributeId, String name, String value, String type,
			String description, long flags);

	LongAttributeTransferable updateLongAttribute(long attributeId, String name, Long value, String type,
			String description, long flags);

	DoubleAttributeTransferable updateDoubleAttribute(long attributeId, String name, Double value, String type,
			String description, long flags);
}
