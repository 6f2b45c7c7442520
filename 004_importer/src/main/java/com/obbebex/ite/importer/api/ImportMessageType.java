/*
 * Kinds an import message can report, from UNDEFINED to ERROR.
 */
package com.obbebex.ite.importer.api;

public enum ImportMessageType {
  UNDEFINED, 
  INFO,
  WARNING,
  ERROR
}
