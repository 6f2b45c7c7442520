/*
 * Stand-in for the ITE server's API: the transferable of a version of an element of a requirement
 * document.
 */
package com.obbebex.ite.requirement.server.api;

import com.obbebex.ite.versioning.server.api.VersionTransferable;

/**
 * One version of a requirement document, chapter, requirement or info text.
 */
public interface RequirementElementTransferable extends VersionTransferable {

	/**
	 * @return the element id of the document the element belongs to; its own id for a document.
	 */
	long getDocumentElementId();

	/**
	 * @return a copy of the content of this version.
	 */
	RequirementElementContent getContent();
}
