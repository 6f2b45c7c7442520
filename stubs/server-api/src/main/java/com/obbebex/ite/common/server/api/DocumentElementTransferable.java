/*
 * Stand-in for the ITE server's API: the common part of the transferables of a version of an
 * element of a document (requirement and test definition documents).
 */
package com.obbebex.ite.common.server.api;

import com.obbebex.ite.versioning.server.api.VersionTransferable;

/**
 * One version of a document, chapter or part.
 *
 * @param <C>
 *            the content of a version
 */
public interface DocumentElementTransferable<C extends DocumentElementContent> extends VersionTransferable {

	/**
	 * @return the element id of the document the element belongs to; its own id for a document.
	 */
	long getDocumentElementId();

	/**
	 * @return a copy of the content of this version.
	 */
	C getContent();
}
