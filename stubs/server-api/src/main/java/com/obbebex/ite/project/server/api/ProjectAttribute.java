/*
 * Stand-in for the ITE server's API: the transferable of a project attribute.
 */
package com.obbebex.ite.project.server.api;

/**
 * An attribute of a project. The value is held by the typed sub interfaces
 * {@link StringAttributeTransferable}, {@link LongAttributeTransferable} and
 * {@link DoubleAttributeTransferable}.
 */
public interface ProjectAttribute {

	long getId();

	String getName();

	String getDescription();

	long getFlags();

	/**
	 * @return the name of the attribute type the client gave at creation.
	 */
	String getType();

	/**
	 * @return the creation time in milliseconds since the epoch.
	 */
	long getCreationDate();

	/**
	 * @return the time of the last change in milliseconds since the epoch.
	 */
	long getModificationDate();
}
