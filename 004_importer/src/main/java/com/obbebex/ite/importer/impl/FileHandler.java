package com.obbebex.ite.importer.impl;

import com.obbebex.ite.importer.api.ImportService;
import com.obbebex.ite.model.common.api.versioning.Version;
import com.obbebex.ite.model.project.api.Project;

import java.io.File;
import java.io.IOException;
import java.util.Collection;
import java.util.List;
import java.util.Set;

/**
 * Handles one family of import formats. It decides whether a file belongs to the family, which
 * ImportFileType it has, what the imported element will be called, and which documents it depends
 * on. It also creates the importer and reads the file into an element. E is the Version type that
 * the files of this family produce. getFileType should return non-null only for files this handler
 * supports, since the register takes the first non-null answer.
 */
public interface FileHandler<E extends Version> {
  
  /**
   * Get all supported file endings.
   * 
   * @return list of success.
   */
  List<String> getSupportedFileEndings();
  
  /**
   * Get all supported document names or endings. 
   * 
   * @return list of success.
   */
  List<String> getSupportedFileNames();
  
  /**
   * Check if the given file is supported by the fileHandler.
   *
   * @param file to check
   * @return true if supported as import document.
   */
  boolean isFileSupported(File file);
  
  /**
   * Get the name of the element which this file will contain after import.
   * 
   * @param file file to check
   * @param messageHandler handle throw logged messages
   * @param importHandler used to verify for some cases the types of the elem,
   *        default is null
   * @return The Requirement name, null if no name could detected.
   */
  String getElementName(File file, ImportHandler<E> importHandler, MessageSupport messageHandler);
  
  /**
   * Get the type of this file.
   * 
   * @param file to check.
   * @return type of file, null when not supported.
   */
  ImportService.ImportFileType getFileType(File file);
  
  /**
   * Get the dependent document names for the given document.
   *
   * @param file {@link File} to get dependent version names.
   * @return Document names, never null.
   * @throws IOException when I/O error occur.
   */
  Set<String> getDependentDocumentNames(File file) throws IOException;
  
  /**
   * Creates a file importer to import the given document.
   *
   * @param file Document to import.
   * @param defaultProject Project to import into.
   * @param messageHandler handles logged messages.
   * @return A file importer.
   */
  FileImporter createFileImporter(File file, Project defaultProject, MessageSupport messageHandler);

    /**
     * Create Documents from given file.
     * @param pElementDocument
     * @param pImportHandler
     * @throws IOException
     */
    void readFile(File file, E pElementDocument, ImportHandler<E> pImportHandler,
      MessageSupport pMessageHandler) throws IOException;

    /**
     * All supported file types of this file handler.
     *
     * @return ImportFileTypes.
     */
    Collection<ImportService.ImportFileType> getSupportedFileTypes();
}
