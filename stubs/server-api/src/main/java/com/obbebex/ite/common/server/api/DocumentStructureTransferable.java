/*
 * Stand-in for the ITE server's API: the transferable of the structure of a document version.
 */
package com.obbebex.ite.common.server.api;

import java.util.List;

/**
 * The parts of one document version in document order, each with its parent and the version it
 * has in this document version.
 */
public interface DocumentStructureTransferable {

	long getDocumentElementId();

	long getDocumentVersionId();

	/**
	 * @return the element ids of the parts in document order, each parent before its children.
	 */
	List<Long> getOrderedElementIds();

	/**
	 * @return the element id of the parent of the part, or null for an unknown element.
	 */
	Long getParentElementId(Long elementId);

	/**
	 * @return the version id of the part, or null for an unknown element.
	 */
	Long getVersionId(Long elementId);

	/**
	 * @return the time of the last change of the part in milliseconds since the epoch, or null
	 *         if none is known.
	 */
	Long getModificationDate(Long elementId);
}
