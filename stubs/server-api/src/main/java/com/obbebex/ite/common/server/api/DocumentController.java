/*
 * Stand-in for the ITE server's API: the common part of the controllers of documents (requirement
 * and test definition documents).
 */
package com.obbebex.ite.common.server.api;

import com.obbebex.ite.versioning.server.api.VersionController;

import java.util.List;
import java.util.Map;

/**
 * Keeps the versions of the documents of one kind of the projects and of their parts, the
 * structure of each document and the document locks. A part that is no longer in the structure of
 * its document is deleted, and so are all elements of a deleted document; the versions of a
 * deleted element are still handed out by {@link #loadLatestVersion}, {@link #loadVersion} and
 * {@link #loadElement}.
 *
 * @param <T>
 *            the transferable of a version
 * @param <C>
 *            the content of a version
 */
public interface DocumentController<T extends DocumentElementTransferable<C>, C extends DocumentElementContent>
		extends VersionController<T> {

	/**
	 * Stores a new version of an element.
	 *
	 * @param documentElementId
	 *            the element id of the document the element belongs to; ignored for a document
	 * @param elementId
	 *            the element id, or 0 or less for a new element, which gets a new id
	 * @param major
	 *            true for a new major version number, false for a new minor one
	 * @return the new version.
	 */
	T commitElement(long projectId, long documentElementId, long elementId, C content, String comment, boolean major);

	/**
	 * @return the latest structure of the document, each part with its latest version.
	 */
	DocumentStructureTransferable getDocumentStructure(long documentElementId);

	/**
	 * Replaces the structure of the document. The parts of the document that are not in it are
	 * deleted.
	 *
	 * @param orderedElementIds
	 *            the parts in document order, each parent before its children
	 * @param parentElementIds
	 *            the parent of each part; the document's element id for a top-level part
	 * @return the new structure.
	 */
	DocumentStructureTransferable commitDocumentStructure(long documentElementId, List<Long> orderedElementIds,
			Map<Long, Long> parentElementIds, String comment);

	/**
	 * Deletes the document and all its parts.
	 */
	void deleteDocument(long documentElementId);

	/**
	 * Locks the document for the logged in user.
	 *
	 * @throws IllegalStateException
	 *             if another user holds the lock
	 */
	void lock(long documentElementId, String reason);

	/**
	 * Releases the lock of the document.
	 *
	 * @param force
	 *            false releases only a lock of the logged in user, true any lock
	 */
	void unlock(long documentElementId, boolean force);

	/**
	 * @return the login name of the user holding the lock of the document, or null if it is not
	 *         locked.
	 */
	String getLockUser(long documentElementId);

	/**
	 * @return the reason given with the lock of the document, or null.
	 */
	String getLockReason(long documentElementId);

	/**
	 * Deletes the documents of this kind of the project.
	 */
	void deleteProject(long projectId);
}
