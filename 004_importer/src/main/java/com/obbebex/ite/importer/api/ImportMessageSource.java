/*
 * Lets callers register and remove listeners that receive import messages.
 */
package com.obbebex.ite.importer.api;

public interface ImportMessageSource {

  void addImportMessageListener(ImportMessageListener listener);

  void removeImportMessageListener(ImportMessageListener listener);
}
