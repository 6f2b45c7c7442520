package com.obbebex.ite.importer.api;

/**
 * Enum define some properties for a single element or a document during the
 * import process.
 */
public enum ImportProperties {
  /**
   * Keep Requirement while create in DB if not found in import file.
   */
  KEEP_ELEMENTS_MISSING_IN_IMPORT_FILE; 
}
