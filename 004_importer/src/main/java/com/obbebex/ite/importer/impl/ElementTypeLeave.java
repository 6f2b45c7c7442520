package com.obbebex.ite.importer.impl;

/**
 * Leave Elements of DocumentTree. For this Elements it shoud be possible, to set
 * the level for the import by the TreeVieww.
 *
 *
 */
public enum ElementTypeLeave {

  /**
   * Leaf element kinds of the document tree. Unlike ElementTypeNode kinds, their import level can
   * be set in the tree view.
   */
  ELEMENT_INFO,
  /**
   * Requirement-Element.
   */
  ELEMENT_REQUIREMENT,
  /**
   * TestCase-Element.
   */
  ELEMENT_TEST_DEFINITION,

  /**
   * VVMatrix-Link-Element to Other ValidationMatrix.
   */
  ELEMENT_VVMATRIX_LINK,
  /**
   * TestMean-Element.
   */
  ELEMENT_TEST_MEAN
  ;
}
