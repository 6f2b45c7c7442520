/*
 * Kinds of existing element: requirement document, chapter, requirement.
 */
package com.obbebex.ite.importer.impl.requirement;

public enum ExistingElements {
	REQUIREMENT_DOCUMENT,
	CHAPTER,
	REQUIREMENT;
}
