/*
 * Stand-in for the ITE server's API: the transferable of a version of an element of a test
 * definition document.
 */
package com.obbebex.ite.testdefinition.server.api;

import com.obbebex.ite.versioning.server.api.VersionTransferable;

/**
 * One version of a test definition document, chapter or test definition.
 */
public interface TestDefinitionElementTransferable extends VersionTransferable {

	/**
	 * @return the element id of the document the element belongs to; its own id for a document.
	 */
	long getDocumentElementId();

	/**
	 * @return a copy of the content of this version.
	 */
	TestDefinitionElementContent getContent();
}
