package com.obbebex.ite.importer.impl;

import com.obbebex.ite.common.util.ServiceLookup;
import com.obbebex.ite.importer.LogMessages;
import com.obbebex.ite.importer.api.ImportService;
import com.obbebex.ite.logging.api.Logger;
import com.obbebex.ite.logging.util.LogHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

/**
 * Registry of the file handlers in use. Handlers sit in a HashSet, so every lookup takes the first
 * match in set iteration order, not in registration order. That matters when two handlers accept
 * the same file or list the same type.
 */
public class FileHandlerRegister {
  
  private static final Logger logger = LogHelper.getLogger(); 

  private final Set<FileHandler<?>> fileHandlers;
  
  public FileHandlerRegister(ServiceLookup serviceLookup) {
    if (serviceLookup == null) {
      throw new NullPointerException();
    }
    
    // Registering the same handler twice keeps a single entry, as decided by equals.
    fileHandlers = new HashSet<FileHandler<?>>();
  }
  
  /**
   * deregister a file handler
   * 
   * @param fileHandler
   */
  public void deregisterFileHandler(FileHandler<?> fileHandler) {
    fileHandlers.remove(fileHandler);
  }
  
  /**
   * get a fileHandler by a given file
   * 
   * @param file
   * @return a fileHandler if the file is supported - otherwise null
   */
  public FileHandler<?> getFileHandler(File file) {
    // Each probe may open and read the file, as the TSV and XML handlers do.
    for (FileHandler<?> fileHandler: fileHandlers) {
      if (fileHandler.isFileSupported(file)) {
        return fileHandler;
      }  
    }
    
    logger.warn(LogMessages.getFileNotSupportedMessage(file.getName()));
    
    return null;
  }
  
  /**
   * returns all registered fileHandlers
   * 
   * @return
   */
  public List<? extends FileHandler<?>> getFileHandlers() {
    // A copy is returned, so callers cannot change the registry through it.
    return new ArrayList<FileHandler<?>>(fileHandlers);
  }
  
  /**
   * returns all supported file endings of all registered fileHandlers
   * @return list of all available endings
   */
  public List<String> getSupportedFileEndings() {
    // The endings come from the file types, not from the handlers' getSupportedFileEndings. The
    // set removes repeats such as "tsv". With every type registered the result is csv, html,
    // reqif, tsv, txt, xml, zip.
    Set<String> endings = new HashSet<String>();
    for (ImportService.ImportFileType t : getSupportedFileTypes()) {
      for (String ending : t.getExtensions()) {
        endings.add(ending);
      }
    }
    // return a list with (unique) values sorted
    List<String> sortedEndings = new LinkedList<String>(endings);
    Collections.sort(sortedEndings);
    return sortedEndings;
  }
 
  /**
   * returns all supported file names of all registered fileHandlers
   * @return list of all available endings
   */
  public List<String> getSupportedFileNames() {
    // Names are not deduplicated, so a name supported by two handlers appears twice.
    List<String> endings = new LinkedList<String>();
    for (FileHandler<?> fileHandler : fileHandlers) {
      endings.addAll(fileHandler.getSupportedFileNames());
    }
    return endings;
  }
  
  /**
   * registers a fileHandler
   * 
   * @param fileHandler
   */
  public void registerFileHandler(FileHandler<?> fileHandler) {
    fileHandlers.add(fileHandler);
  }
  
  /**
   * Check if the given file is supported by one of the registered file handlers.
   *
   * @param file which should be checked
   * @return true if file is supported as import document
   */
  public boolean isFileSupported(File file) {
    for (FileHandler<?> fileHandler: fileHandlers) {
      if (fileHandler.isFileSupported(file)) {
        return true;
      }
    }
    logger.warn(LogMessages.getFileNotSupportedMessage(file.getName()));
    return false;
  }
  
  /**
   * @param file the file to check
   * @return the type of the file or null if file is not supported
   */
  public ImportService.ImportFileType getFileType(File file) {
    for (FileHandler<?> fileHandler : fileHandlers) {
      // Takes the first non-null type. A warning is logged only when no handler knows the file.
      ImportService.ImportFileType type =  fileHandler.getFileType(file);
      if (type != null) {
        return type;
      }
    }
    logger.warn(LogMessages.getFileNotSupportedMessage(file.getName()));
    return null;
  }
 
  /**
   * returns all registered fileTypes
   * @return The list of all supported file types or empty list if none defined.
   */
  public List<ImportService.ImportFileType> getSupportedFileTypes() {
    // A type listed by two handlers appears twice.
    List <ImportService.ImportFileType> types = new LinkedList<ImportService.ImportFileType>();
    for (FileHandler<?> fileHandler : fileHandlers) {
      types.addAll(fileHandler.getSupportedFileTypes());
    }
    return types;
  }
 
  /**
   * Get the {@link FileHandler} to use for this importFileType.
   * @param importFileType to get {@link FileHandler}
   * @return {@link FileHandler} or <code>null</code> when importFileType is not
   * supported by a registered file handler.
   */
  public FileHandler<?> getFileHandler(ImportService.ImportFileType importFileType) {
    for (FileHandler<?> fileHandler : fileHandlers) {
      // The first handler listing the type wins.
      if (fileHandler.getSupportedFileTypes().contains(importFileType)) {
        return fileHandler;
      }
    }
    return null;
  }
}
