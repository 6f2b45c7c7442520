/*
 * Stand-in for the ITE server's API: the common part of the controllers of the elements the client
 * only reads and versions (procedures, test runs and their results, TRM server configurations,
 * campaigns).
 */
package com.obbebex.ite.versioning.server.api;

import java.io.Serializable;

/**
 * Keeps the versions of the elements of one kind. Each kind has its own controller interface.
 *
 * @param <T>
 *            the transferable of the kind
 * @param <C>
 *            the content of a version
 */
public interface ElementController<T extends ElementTransferable<C>, C extends Serializable> extends
		VersionController<T> {

	/**
	 * @return true if the logged in user may change the elements of this kind.
	 */
	boolean isUserManager();

	/**
	 * Stores a new version of an element.
	 *
	 * @param elementId
	 *            the element id, or 0 or less for a new element, which gets a new id
	 * @param major
	 *            true for a new major version number, false for a new minor one
	 * @return the new version.
	 */
	T commitElement(long projectId, long elementId, C content, String comment, boolean major);

	/**
	 * Deletes the elements of this kind in the project.
	 */
	void deleteProject(long projectId);
}
