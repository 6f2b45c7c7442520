package com.obbebex.ite.importer.impl;

/**
 * Root-Elements of DocumentTree. For this Elements it shoud be possible,
 * to set the level for the import by the TreeVieww.
 *
 *
 */
public enum ElementTypeRoot {

	/**
	 * Root kinds of the document tree. Their import level can be set in the tree view.
	 */
	ELEMENT_REQUIREMENT_DOCUMENT,
	ELEMENT_VVMATRIX, 
    ELEMENT_TESTMEANS              
}
