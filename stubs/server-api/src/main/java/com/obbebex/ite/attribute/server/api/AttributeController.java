/*
 * Stand-in for the ITE server's API: the controller of the generic attributes of elements.
 */
package com.obbebex.ite.attribute.server.api;

import java.util.List;

/**
 * Creates, reads, changes and deletes the generic attributes of the elements of a project. Every
 * changing call returns the state the server holds afterwards.
 */
public interface AttributeController {

	/**
	 * @param elementClass
	 *            class name of the element the attributes belong to, or null for every class
	 * @param elementId
	 *            id of the element, or null for every element
	 * @return the attributes of the project that are not part of an attribute set.
	 */
	List<? extends AttributeTransferable> getAttributes(long projectId, String elementClass, Long elementId);

	StringAttributeTransferable createStringAttribute(long projectId, String elementClass, long elementId,
			String name, String value, String type, String description, long flags);

	LongAttributeTransferable createLongAttribute(long projectId, String elementClass, long elementId,
			String name, Long value, String type, String description, long flags);

	DoubleAttributeTransferable createDoubleAttribute(long projectId, String elementClass, long elementId,
			String name, Double value, String type, String description, long flags);

	StringAttributeTransferable updateStringAttribute(long attributeId, String name, String value, String type,
			String description, long flags);

	LongAttributeTransferable updateLongAttribute(long attributeId, String name, Long value, String type,
			String description, long flags);

	DoubleAttributeTransferable updateDoubleAttribute(long attributeId, String name, Double value, String type,
			String description, long flags);

	void deleteAttribute(long attributeId);

	/**
	 * @return true if the element already has an attribute with this name.
	 */
	boolean isAttributeNameAlreadyAssigned(long projectId, String elementClass, long elementId, String name);

	/**
	 * Deletes all attributes of the project.
	 */
	void deleteProject(long projectId);
}
