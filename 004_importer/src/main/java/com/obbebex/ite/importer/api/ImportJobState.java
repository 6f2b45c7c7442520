package com.obbebex.ite.importer.api;

/**
 * Enum to represent the current state of a import job.
 */
public enum ImportJobState {
  /**
   * Idle state, import job operable.
   */
  IDLE,
  /**
   * Importing of files in progress.
   */
  IMPORTINGFILES,
  /**
   * Requirement will be commit, import while commit finish or come in error.
   * Import job isn't operable.
   */
  IMPORTISCOMMITING

}
