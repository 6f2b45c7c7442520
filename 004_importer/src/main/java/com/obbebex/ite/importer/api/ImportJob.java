package com.obbebex.ite.importer.api;

import com.obbebex.ite.importer.api.ImportService.ImportFileType;
import com.obbebex.ite.model.common.api.exception.MissingRightException;
import com.obbebex.ite.model.common.api.versioning.Version;

import java.io.File;
import java.io.IOException;
import java.util.Map;

import org.eclipse.core.runtime.IProgressMonitor;

/**
 * One import run over a set of files, keyed by File. The usual sequence is: add files, then
 * optionally define a version, baseline or property per file, then startFileImport, which fills
 * getFileChanges, then startCommitImport. getInternalState tells which step is running. A commit
 * can only be repeated while the state is IDLE and the job was not closed by an earlier commit
 * with closeWhenFinished set. cancelImport only acts while a commit is running. Because the job is
 * an ImportMessageSource, listeners registered on it receive its messages. Add them before
 * starting an import so early messages reach them.
 */
public interface ImportJob extends ImportMessageSource {

	
  /**
   * Will add the given file to the import job.
   * 
   * @param file file to add.
   * @throws IOException
   * @throws MissingRightException
   */
  void addFile(File file) throws IOException, MissingRightException;

  /**
   * Will add the given file to the import job. Will support the 
   * {@link ImportFileType} of the file.
   * 
   * @param file file to add.
   * @throws IOException
   * @throws MissingRightException
   */
  void addFile(File file, ImportFileType supportedFileType)
      throws IOException, MissingRightException;

  /**
   * Get a list with the files which will be imported by this job.
   * @return {@link File} to {@link Version}
   */
  Map<File, Version> getFileMapping();

  /**
   * Set the version of the element which will be import create with the given file
   * in this import job.
   * @param file The file of the element to update.
   * @param version The version.
   */
  void defineFileMapping(File file, Version version);

  /**
   * Set the baseline of the element which will be import create with the given file
   * in this import job.
   * @param file The file of the element to update.
   * @param baseline The baseline String. Could be <code>null</code> to no baseline use.
   */
  void defineFileBaseline(File file, String baseline);

  /**
   * Remove file of import job.
   * @param file file to remove
   */
  void removeFile(File file);

  /**
   * Start the import of the added files this import job object.
   * @throws IOException when read or communication error with server.
   */
  void startFileImport() throws IOException;

  /**
   * Start the import of the added files this import job object.
   * @throws IOException when read or communication error with server.
   */
  void startFileImport(final IProgressMonitor monitor) throws IOException;

  /**
   * Get the file change state after calling startFileImport.
   * Will contain file to state.
   * @return state after startFileImport was called.
   */
  Map<File, Integer> getFileChanges();

  /**
   * Get the current internal state of this import job.
   * @return current state.
   */
  ImportJobState getInternalState();

  /**
   * Start commit of the import.
   * @param closeWhenFinished If true, this job will be closed after finish. If false
   * you can do other operation with this object after this method finish, for example
   * commit many times (only if {@link ImportJobState} is Idle) or cancel.
   */
  void startCommitImport(boolean closeWhenFinished);

  /**
   * Same as startCommitImport(boolean), but reports progress to the given monitor.
   * closeWhenFinished has the same meaning: if it is false, the job stays usable for further
   * commits or a cancel.
   */
  void startCommitImport(boolean closeWhenFinished, IProgressMonitor monitor);

  /**
   * Cancel the current commit import, only works when {@link ImportJobState} is
   * requirementIsCommiting.
   */
  void cancelImport();

  /**
   * Get current progress of import job in percent. Could be -1 when no informations
   * available.
   */
  int getImportProgressInPercent();

  /**
   * Get current progress of import job as text. Could be null when no informations
   * available.
   */
  String getImportProgressText();

  /**
   * Check if this file is supported by the ImportServer.
   *
   * @param file to check
   * @return <code>true</code> if file is supported as import file
   * @throws MissingRightException when right to edit document is missing.
   */
  boolean isFileSupported(File file) throws MissingRightException;

  /**
   * Get the file type of this file is.
   * @param file to get type
   * @return Of file, null if not supported.
   */
  ImportFileType getFileType(File file);

  /**
   * Will get the document name which will be used as display name or e.g. in
   * links (TestCaseDocument). Will return null when no import name can be generated.
   * @param file to get document name
   * @return generated import document name, null when no name generatable.
   */
  String getDocumentName(File file);


  /**
   * Define an import property for the given element in this import job.
   * For example a move or delete operation.
   * @param file The file of the element to change.
   * @param importProperties The properties to use.
   */
  void setProperty(File file, ImportProperties importProperties);

  /**
   * Clear current set properties for this element.
   * @param file The file of the element to change.
   */
  void clearProperties(File file);
 
}
