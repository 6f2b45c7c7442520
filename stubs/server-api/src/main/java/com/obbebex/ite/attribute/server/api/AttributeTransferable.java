/*
 * Stand-in for the ITE server's API: the transferable of a generic attribute of an element.
 */
package com.obbebex.ite.attribute.server.api;

/**
 * A generic attribute of an element (the vendor), named by the element's class name and id. The
 * value's type is narrowed by the typed sub interfaces {@link StringAttributeTransferable},
 * {@link LongAttributeTransferable} and {@link DoubleAttributeTransferable}.
 */
public interface AttributeTransferable {

	long getId();

	String getName();

	String getDescription();

	/**
	 * @return the name of the attribute type the client gave at creation.
	 */
	String getType();

	long getFlags();

	/**
	 * @return the fully qualified class name of the element the attribute belongs to.
	 */
	String getElementClass();

	/**
	 * @return the id of the element the attribute belongs to.
	 */
	Long getElementId();

	/**
	 * @return the creation time in milliseconds since the epoch.
	 */
	long getCreationDate();

	String getCreationUser();

	/**
	 * @return the time of the last change in milliseconds since the epoch.
	 */
	long getModificationDate();

	String getModificationUser();

	/**
	 * @return the value; the typed sub interfaces narrow its type.
	 */
	Object getValue();
}
