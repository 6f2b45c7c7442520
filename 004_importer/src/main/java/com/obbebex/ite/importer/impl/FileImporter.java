package com.obbebex.ite.importer.impl;

import com.obbebex.ite.importer.api.ImportProperties;
import com.obbebex.ite.model.common.api.exception.MissingRightException;
import com.obbebex.ite.model.common.api.versioning.Version;

import java.io.IOException;

import org.eclipse.core.runtime.IProgressMonitor;

/**
 * Importer for a single file whose content is read into an element tree and
 * committed afterwards.
 */
public interface FileImporter {

  /**
   * Interface fields are implicitly public, static and final. Importers join these into log text,
   * e.g. COMMIT_END1 + 5 + COMMIT_END2 gives "Finished commit (changed: 5 items)".
   */
  static final String COMMIT_START = "Start commit";
  static final String COMMIT_ABOURT = "Abort commit";
  /**
   * This starts with a space, so it can be appended directly after COMMIT_ABOURT.
   */
  static final String COMMIT_ABOURT_NO_CHANGES_FOUND = " no changes found";
  static final String COMMIT_END1 = "Finished commit (changed: ";
  static final String COMMIT_END2 = " items)";

  /**
   * Parses the file and stores it into the element tree representation.
   * 
   * @param monitor
   *          the progress monitor, for the import
   * @return Element
   *         The created Element
   * @throws IOException
   *           is thrown if there are any problems reading the file
   * @throws MissingRightException
   *           If the user has not the rights to import a document.
   */
  Version readFile(IProgressMonitor monitor) throws IOException, MissingRightException;

  /**
   * Parses the file and stores it into the element tree representation.
   * 
   * @return Element
   *         The created Element
   * @throws IOException
   *           is thrown if there are any problems reading the file
   * @throws MissingRightException
   *           If the user has not the rights to import a document.
   */
  Version readFile() throws IOException, MissingRightException;

  /**
   * Commit the changes to the structure.
   * 
   * @param isMajor
   *          If true the major value of the version is increased otherwise the
   *          minor.
   * @param importJob
   *          the importJob to work on
   */
  void commitChanges(boolean isMajor, ImportJobImpl importJob);

  /**
   * ImportJobImpl reads this right after readFile() and stores it per file in its change map.
   */
  int getNumberOfChangedelements();

  void defineFileBaseline(String baseline);

  /**
   * set one import/commit property.
   * 
   * @param property
   *          import/commit property
   */
  void setImportProperty(ImportProperties property);

  /**
   * set mapped element.
   * 
   * @param element
   *          the element the file is mapped to
   */
  void setMappedElement(Version element);

  /**
   * @return the mapped element if existing, otherwise null.
   */
  Version getMappedElement();

  /**
   * This method is only used to get the name of the element
   * as it is used in the file.
   */
  String getNameOfElementToImport();

  /**
   * ImportJobImpl forwards its own cancel to every importer. That call may come from another
   * thread while readFile or commitChanges is still running.
   */
  void cancelImport();

  /**
   * remove all defined {@link ImportProperties}
   */
  void clearProperties();
}
