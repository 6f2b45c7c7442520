package com.obbebex.ite.importer.impl;

/**
 * Node Elements of DocumentTree. For this Elements it is not possible to
 * set the level for the import by the TreeVieww.
 *
 *
 */
public enum ElementTypeNode {
  /**
   * Chapters are the only node kind, and their import level cannot be set.
   */
  ELEMENT_CHAPTER;
}
