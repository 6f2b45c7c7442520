/*
 * Runs a two-phase import for a project: files are registered with an importer created by their
 * handler, startFileImport reads each file through its importer, and startCommitImport commits the
 * results. Both phases walk the files in an order built from each handler's dependent document
 * names, matched against the importers' element names. The internalState field guards the phases:
 * adding, removing and mapping need IDLE, and a commit also needs a completed file import, so the
 * calls go add files, configure, import, commit. Progress text and percentage are written during
 * the phases for polling, and messages reach listeners through the MessageSupport that is also
 * handed to every importer.
 */
package com.obbebex.ite.importer.impl;

import com.obbebex.ite.common.util.ServiceLookup;
import com.obbebex.ite.common.util.SortedListHelper;
import com.obbebex.ite.importer.LogMessages;
import com.obbebex.ite.importer.api.ImportJob;
import com.obbebex.ite.importer.api.ImportJobState;
import com.obbebex.ite.importer.api.ImportMessageListener;
import com.obbebex.ite.importer.api.ImportMessageType;
import com.obbebex.ite.importer.api.ImportProperties;
import com.obbebex.ite.importer.api.ImportService;
import com.obbebex.ite.logging.api.Logger;
import com.obbebex.ite.model.common.api.exception.BugException;
import com.obbebex.ite.model.common.api.versioning.Version;
import com.obbebex.ite.model.document.util.StructurePersistence;
import com.obbebex.ite.model.document.util.StructurePersistenceService;
import com.obbebex.ite.model.project.api.Project;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.NullProgressMonitor;

/**
 * Import job that organizes the import from multiple input files and commits
 * the result to the server.
 * The internal state has to be checked before operations are made, because
 * another thread may already be importing files.
 */
public class ImportJobImpl implements ImportJob {

  /**
   * Monitor work units per file in the read phase; beginTask gets the file count times this, so 3
   * files give 300 units and each finished file reports 100.
   */
  private static final int WORK_FOR_ONE_FILE = 100;

  /**
   * IDLE between phases, IMPORTINGFILES while reading and IMPORTISCOMMITING while committing; most
   * mutators reject any value other than IDLE.
   */
  private ImportJobState internalState;

  /**
   * Set only after a read run reached every file, and cleared after a full commit;
   * startCommitImport refuses to run while it is false.
   */
  private boolean internalStateDataImported;

  /**
   * Insertion-ordered, so iteration follows the order in which files were added; its keys are the
   * job's file set.
   */
  private final Map<File, FileImporter> mapFiles2FileImporter;

  /**
   * Filled only by addFile with an explicit type; files added by detection have no entry here, and
   * getOrderedFiles then asks the register.
   */
  private final Map<File, FileHandler<?>> mapFiles2FileHandler;

  private final FileHandlerRegister register;

  /**
   * Stays -1 until the commit phase computes a value between 0 and 100.
   */
  private int importProgressInPercent;

  private String importProgressText;

  /**
   * Volatile because cancelImport may set it from another thread while a phase loop checks it
   * before each file.
   */
  private volatile boolean abort;

  private final ServiceLookup serviceLookup;

  private final Project project;

  private final MessageSupport messages;

  private final Logger logger;

  /**
   * Number of changed elements per file as reported by its importer after readFile; an entry is
   * overwritten each time that file is read again.
   */
  private final Map<File, Integer> fileChanges;

  /**
   * Files fully committed so far in the current commit run; both progress formulas depend on it.
   */
  private int fileCommitCounter;

  private int fileCount;

  /**
   * Monitor of the running commit, kept so updateStatusCommitImportElement can report work to it;
   * null until the first commit.
   */
  private IProgressMonitor monitor;

  /**
   * Percentage already reported to the monitor, so only the increase is passed to worked.
   */
  private int lastWork;

  public ImportJobImpl(ServiceLookup serviceLookup, Project project,
      FileHandlerRegister register, Logger logger) {
    // Fails fast on any missing collaborator so the later phases can use all four without checks.
    if (logger == null) {
      throw new NullPointerException("logger");
    }

    if (project == null) {
      throw new NullPointerException("project");
    }

    if (serviceLookup == null) {
      throw new NullPointerException("serviceLookup");
    }

    if (register == null) {
      throw new NullPointerException("register");
    }

    this.serviceLookup = serviceLookup;
    this.project = project;
    this.register = register;
    this.logger = logger;
    mapFiles2FileImporter = new LinkedHashMap<File, FileImporter>();
    mapFiles2FileHandler = new LinkedHashMap<File, FileHandler<?>>();
    fileChanges = new HashMap<File, Integer>();
    messages = new MessageSupport();

    // A new job accepts files but cannot commit until startFileImport has completed.
    internalState = ImportJobState.IDLE;
    internalStateDataImported = false;
    importProgressInPercent = -1;
    importProgressText = "";
    abort = false;
  }

  /**
   * Uses the handler for the caller's type instead of detecting one from the file; checks run in
   * the order null, state, existence, duplicate, handler lookup, and nothing is stored unless all
   * of them pass.
   */
  @Override
  public void addFile(File file, ImportService.ImportFileType type) throws IOException {
    if (file == null) {
      throw new NullPointerException();
    }

    if (internalState != ImportJobState.IDLE) {
      throw new IllegalStateException();
    }

    if (!file.exists()) {
      throw new IOException("File \"" + file.toString() + "\" not exist.");
    }

    if (mapFiles2FileImporter.containsKey(file)) {
      // The file is already added
      throw new IllegalArgumentException("The file is already added.");
    }

    FileHandler<?> fileHandler = register.getFileHandler(type);
    if (fileHandler == null) {
      throw new IllegalArgumentException("File \"" + file.toString()
          + "\" is not supported.");
    }

    // Stored so getOrderedFiles queries the same handler the caller chose instead of detecting one
    // from the file.
    mapFiles2FileHandler.put(file, fileHandler);

    // The importer gets the job's MessageSupport, so its messages reach the listeners registered
    // on this job.
    FileImporter fileImporter = fileHandler.createFileImporter(file, project, messages);
    mapFiles2FileImporter.put(file, fileImporter);
  }

  /**
   * Detects the handler from the file; it rejects unsupported files before the duplicate check
   * and, unlike the typed variant, stores no handler.
   */
  @Override
  public void addFile(File file) throws IOException {
    if (file == null) {
      throw new NullPointerException();
    }

    if (internalState != ImportJobState.IDLE) {
      throw new IllegalStateException();
    }

    if (!file.exists()) {
      throw new IOException("File \"" + file.toString() + "\" not exist.");
    }

    if (!register.isFileSupported(file)) {
      throw new IllegalArgumentException("File \"" + file.toString()
          + "\" is not supported.");
    }

    if (mapFiles2FileImporter.containsKey(file)) {
      // The file is already added
      throw new IllegalArgumentException("The file is already added.");
    }

    FileHandler<?> fileHandler = register.getFileHandler(file);
    if (fileHandler == null) {
      throw new IllegalArgumentException("File \"" + file.toString()
          + "\" is not supported.");
    }

    FileImporter fileImporter = fileHandler.createFileImporter(file, project, messages);
    mapFiles2FileImporter.put(file, fileImporter);
  }

  /**
   * No state check: the flag is set at once and the cancel is forwarded to every importer, while
   * the phase loops notice the flag only between files.
   */
  @Override
  public void cancelImport() {
    abort = true;
    for (FileImporter fileImporter : mapFiles2FileImporter.values()) {
      fileImporter.cancelImport();
    }
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public void startCommitImport(boolean incrementMajor) {
    startCommitImport(incrementMajor, new NullProgressMonitor());
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public void startCommitImport(boolean incrementMajor, IProgressMonitor monitor) {
    // Committing needs an idle job whose files were all read by startFileImport.
    if (internalState != ImportJobState.IDLE) {
      throw new IllegalStateException();
    }
    if (!internalStateDataImported) {
      throw new IllegalStateException();
    }

    // Kept in fields so updateStatusCommitImportElement reaches this monitor; its total is 100, so
    // percentages map directly to work units.
    this.monitor = monitor;
    lastWork = 0;

    try {
      monitor.beginTask("Committing elements...", 100);

      // Clearing abort here means a cancel issued before the commit starts does not affect it.
      abort = false;
      internalState = ImportJobState.IMPORTISCOMMITING;
      fileCommitCounter = 0;
      // At least 1 whenever the loop body runs, so the divisions by fileCount inside the loop
      // never divide by zero.
      fileCount = mapFiles2FileImporter.size();

      List<File> orderedFiles;
      try {
        // The order is computed again, so the handlers read the dependency names a second time; an
        // IOException surfaces unchecked because this method declares none.
        orderedFiles = getOrderedFiles();
      } catch (IOException e1) {
        throw new RuntimeException(e1);
      }
      for (File file : orderedFiles) {

        // On abort the job returns to IDLE but keeps the imported-data flag, so the commit can be
        // started again.
        if (abort) {
          messages.handle(ImportMessageType.INFO, "Abort commit");
          logger.info("Abort commit");
          internalState = ImportJobState.IDLE;
          return;
        }

        FileImporter fileImporter = mapFiles2FileImporter.get(file);
        if (fileImporter == null) {
          return;
        }
        // Passing the job gives the importer access to updateStatusCommitImportElement for
        // per-element progress.
        fileImporter.commitChanges(incrementMajor, this);

        // The counter is incremented before the status update, so after the second of four files
        // the text reads 2 of 4 and the percentage is 50.
        fileCommitCounter++;
        updateStatusCommitImportDocumentEnd(fileImporter.getNameOfElementToImport());
      }

      importProgressText = "";
      internalState = ImportJobState.IDLE;
      // Clearing the flag means another commit needs a new file import first.
      internalStateDataImported = false;

    } finally {
      // Runs on every exit path, including abort and exceptions.
      monitor.done();
    }
  }

  /**
   * Filter the list to get a list with unique values!
   * 
   * @param list
   *          List with Integer values
   * @return List with unique Integer values.
   */
  public static List<Integer> filterList(List<Integer> list) {
    // using set to get unique list
    Set<Integer> set = new HashSet<>(list);
    // Keeps the first occurrence of each value in the original order: for [3, 1, 3, 2] the set
    // holds 3 values against 4, so the result is [3, 1, 2]. A list without duplicates is returned
    // as the same instance, not as a copy.
    if (list.size() == set.size()) {
      // The list is also unique.
      return list;
    }

    List<Integer> newList = new ArrayList<Integer>(set.size());

    // Copy only elements to the new list which are not yet in the set
    set.clear();
    // The cleared set is reused to mark values already seen, so one pass keeps the list order.
    for (Integer i : list) {
      if (!set.contains(i)) {
        newList.add(i);
        set.add(i);
      }
    }
    return newList;
  }

  /**
   * Updates the progress after a document was committed.
   * 
   * @param title
   *          of the current imported document.
   */
  private void updateStatusCommitImportDocumentEnd(String title) {
    importProgressText = "unlock of document \"" + title + "\" ("
        + fileCommitCounter + " of " + fileCount + ")";

    // Only called after fileCommitCounter was incremented inside the commit loop, so fileCount is
    // at least 1; for 3 of 4 files this gives 75.
    importProgressInPercent = (int) (100.0f * fileCommitCounter / fileCount);
  }

  /**
   * info about import progress element.
   * 
   * @param itemCounter
   *          current imported element.
   * @param itemNumber
   *          total number of elements.
   * @param title
   *          of the current imported document.
   */
  public void updateStatusCommitImportElement(int itemCounter, int itemNumber,
      String title) {
    // The overall percentage is the share of finished files plus this file's item share scaled to
    // one file's slice: with 1 of 4 files done and item 5 of 10, 0.25 + 0.5 * 0.25 = 0.375 gives
    // 37.
    float percentDocsFinish = (float) fileCommitCounter / fileCount;
    float percentItemsFinish = (float) itemCounter / itemNumber
        * (1.0f / fileCount);
    importProgressInPercent = (int) ((percentDocsFinish + percentItemsFinish)
        * 100f);
    importProgressText = "Commiting changes of document: \"" + title + "\" ("
        + (fileCommitCounter + 1) + " of " + fileCount + ")\nElement: "
        + itemCounter + "/" + itemNumber;

    // The monitor takes increments, so only the growth since the last report is passed; a value at
    // or below it is ignored, keeping the reported work from going backwards.
    if (importProgressInPercent > lastWork) {
      monitor.worked(importProgressInPercent - lastWork);
      lastWork = importProgressInPercent;
    }
  }

  @Override
  public void defineFileMapping(File file, Version targetElement) {

    // Only allowed while idle; an unknown file is treated as an internal error rather than a
    // caller error, and a null target leaves any earlier mapping in place.
    if (internalState != ImportJobState.IDLE) {
      throw new IllegalStateException();
    }

    FileImporter fileImporter = mapFiles2FileImporter.get(file);
    if (fileImporter == null) {
      throw new BugException("No file importer found for file: " + file);
    }
    if (targetElement != null) {
      fileImporter.setMappedElement(targetElement);
    }
  }

  @Override
  public Map<File, Version> getFileMapping() {
    // Files whose importer has no mapping appear with a null value; the result is a fresh map,
    // unlike getFileChanges.
    Map<File, Version> fileMapping = new HashMap<File, Version>();
    for (Map.Entry<File, FileImporter> entry : mapFiles2FileImporter.entrySet()) {
      fileMapping.put(entry.getKey(), entry.getValue().getMappedElement());
    }
    return fileMapping;
  }

  @Override
  public Map<File, Integer> getFileChanges() {
    // Returns the internal map itself, so callers see entries added by later imports.
    return fileChanges;
  }

  @Override
  public void removeFile(File file) {
    if (internalState != ImportJobState.IDLE) {
      throw new IllegalStateException();
    }

    // The handler entry is dropped together with the importer, keeping both maps on the same keys.
    if (mapFiles2FileImporter.containsKey(file)) {
      mapFiles2FileImporter.remove(file);
      mapFiles2FileHandler.remove(file);
    } else {
      throw new IllegalArgumentException("File \"" + file.toString()
          + "\" not in the list.");
    }
  }

  @Override
  public void startFileImport() throws IOException {
    startFileImport(new NullProgressMonitor());
  }

  @Override
  public void startFileImport(IProgressMonitor monitor) throws IOException {
    // Checked before the state change, so a missing monitor leaves the job IDLE.
    if (monitor == null) {
      throw new RuntimeException("Monitor must not be null");
    }

    if (internalState != ImportJobState.IDLE) {
      throw new IllegalStateException();
    }

    // Abort is cleared for each run, so a cancel issued while idle does not stop the next import.
    internalState = ImportJobState.IMPORTINGFILES;
    abort = false;

    int docCounter = 1;
    int docNumber = mapFiles2FileImporter.size();

    // Only the commit phase writes a percentage; during reading the text field carries the
    // progress.
    importProgressInPercent = -1;

    try {
      int totalTime = docNumber * WORK_FOR_ONE_FILE;
      monitor.beginTask("Importing files...", totalTime);

      List<File> orderedFiles;
      try {
        // The order is computed before any file is read, so a failing dependency lookup stops the
        // run before the persistence is touched.
        orderedFiles = getOrderedFiles();
      } catch (IOException | RuntimeException e) {
        // the handlers read every file here first (names, dependencies)
        messages.handle(ImportMessageType.ERROR, "Aborting file import: " + e.getMessage());
        throw e;
      }

      final StructurePersistenceService persistenceService;
      // The persistence is looked up once per run and shared by all files.
      persistenceService = serviceLookup.requireService(StructurePersistenceService.class);
      final StructurePersistence persistence;
      persistence = persistenceService.getPersistence(project);

      // using a sorted list so that dependent files are imported in order
      for (File file : orderedFiles) {

        // The check sits before each file, so a cancel lets the current file finish and stops
        // before the next; an aborted run does not set the flag that enables the commit.
        if (abort) {
          messages.handle(ImportMessageType.INFO, "Aborting file import");
          logger.info("Aborting file import");
          internalState = ImportJobState.IDLE;
          return;
        }

        logger.info("Start file import");
        importProgressText = "Get data from the server and read file\n\""
            + file.getName() + "\" ("
            + docCounter + " of " + docNumber + ")";

        // Read the file content
        try {
          // Start the import
          persistence.setImportMode(true);
          // Import mode is on only while this file is read; the finally block switches it off even
          // when reading throws.
          FileImporter fileImporter = mapFiles2FileImporter.get(file);
          fileImporter.readFile();
          // Recorded right after the read, so getFileChanges shows this file's count as soon as it
          // is read.
          fileChanges.put(file, fileImporter.getNumberOfChangedelements());
          logger.info("Finished file import" + LogMessages.getFileParamMessage(file.getName()));
        } catch (Exception e) {
          // Any failure is reported to listeners with the file name, logged, and rethrown
          // unchecked with the absolute path, which skips the remaining files.
          String message = "Aborting file import: " + e.getMessage();
          messages.handle(file.getName(), ImportMessageType.ERROR, message, null);
          logger.error(message + LogMessages.getFileParamMessage(file.getName()));
          throw new RuntimeException(String.format("Error importing file '%s': %s", file.getAbsolutePath(), e.getMessage()), e);
        } finally {
          persistence.setImportMode(false);
        }
        docCounter++;
        monitor.worked(WORK_FOR_ONE_FILE);

      }
      importProgressText = "";
      internalState = ImportJobState.IDLE;
      // Only a run that reached every file enables the commit phase.
      internalStateDataImported = true;
    } finally {
      monitor.done();
    }

  }

  /**
   * Each importer's trimmed element name maps to its file, and each handler's dependent document
   * names are resolved through that map into file-to-file edges. Names that match no added file
   * are dropped, and when two files share a name, the one added later wins because it overwrites
   * the earlier entry.
   */
  private List<File> getOrderedFiles() throws IOException {
    Set<File> files = mapFiles2FileImporter.keySet();
    final Map<String, File> nameMap = new HashMap<String, File>();
    final Map<File, Set<String>> dependendNames = new HashMap<File, Set<String>>();
    // pre parsing: we need informations for dependend elements including the
    // whole document
    for (File file : files) {
      FileHandler<?> fileHandler = mapFiles2FileHandler.get(file);
      if (fileHandler == null) {
        // Files added without a type have no stored handler, so one is detected from the file.
        fileHandler = register.getFileHandler(file);
      }
      if (fileHandler == null) {
        throw new IllegalArgumentException("File \"" + file.toString() + "\" is not supported.");
      }
      // create mapping name <-> file
      FileImporter fileImporter = mapFiles2FileImporter.get(file);
      String name = fileImporter.getNameOfElementToImport();
      if (name != null) {
        nameMap.put(name.trim(), file);
      }
      // create dependend names
      Set<String> docNames = fileHandler.getDependentDocumentNames(file);
      if (docNames != null) {
        dependendNames.put(file, docNames);
      }
    }

    // fill Map with dependend names <-> file
    final Map<File, Set<File>> dependendFiles = new HashMap<File, Set<File>>();
    for (File file : files) {
      Set<String> nameSet = dependendNames.get(file);
      Set<File> fileSet = new HashSet<File>();
      // Every file gets an entry, possibly an empty set, so files without dependencies are still
      // passed to the helper.
      if (nameSet != null) {
        for (String name : nameSet) {
          File f = nameMap.get(name.trim());
          if (f != null) {
            fileSet.add(f);
          }
        }
      }
      dependendFiles.put(file, fileSet);
    }

    // get the sorted list, but start with the last elements first.
    List<File> list = SortedListHelper.getSortedList(dependendFiles);
    // The helper's result is reversed before use; both import and commit walk the files in this
    // reversed order.
    Collections.reverse(list);
    return list;
  }

  @Override
  public ImportJobState getInternalState() {
    return internalState;
  }

  @Override
  public int getImportProgressInPercent() {
    return importProgressInPercent;
  }

  @Override
  public String getImportProgressText() {
    return importProgressText;
  }

  @Override
  public void defineFileBaseline(File file, String baseline) {
    // Works in any state; only a file not added to the job is rejected.
    FileImporter importer = mapFiles2FileImporter.get(file);
    if (importer == null) {
      throw new IllegalArgumentException("Importer for the given file is not available.");
    }
    importer.defineFileBaseline(baseline);
  }

  @Override
  public void addImportMessageListener(ImportMessageListener listener) {
    messages.addListener(listener);
  }

  @Override
  public void removeImportMessageListener(ImportMessageListener listener) {
    messages.removeListener(listener);
  }

  /**
   * Resets the internal state of the job to idle.
   */
  public void setImportJobStateToIdle() {
    // Only the state changes; the imported-data flag and the progress fields keep their values.
    internalState = ImportJobState.IDLE;
  }

  @Override
  public void setProperty(File file, ImportProperties property) {
    // Null arguments are argument errors, while a file not added to the job is reported as an
    // illegal state.
    if (file == null) {
      throw new IllegalArgumentException("file cannot be null");
    }
    if (property == null) {
      throw new IllegalArgumentException("property cannot be null");
    }
    FileImporter fileImporter = mapFiles2FileImporter.get(file);
    if (fileImporter == null) {
      throw new IllegalStateException("file not found at import job");
    }
    fileImporter.setImportProperty(property);
  }

  @Override
  public void clearProperties(File file) {
    if (file == null) {
      throw new IllegalArgumentException("file cannot be null");
    }
    FileImporter fileImporter = mapFiles2FileImporter.get(file);
    if (fileImporter == null) {
      throw new IllegalStateException("file not found at import job");
    }
    fileImporter.clearProperties();

  }

  @Override
  public String getDocumentName(File file) {
    // For a file not added to the job, a throwaway importer is created from the detected handler
    // and never stored, so this works before addFile.
    FileImporter importer = mapFiles2FileImporter.get(file);
    if (importer == null) {
      FileHandler<?> fileHandler = register.getFileHandler(file);
      if (fileHandler == null) {
        throw new IllegalArgumentException("File \"" + file.toString() + "\" is not supported.");
      }
      importer = fileHandler.createFileImporter(file, project, messages);
    }
    return importer.getNameOfElementToImport();
  }

  @Override
  public ImportService.ImportFileType getFileType(File file) {
    // The support check and the null check on the handler raise the same exception.
    if (!register.isFileSupported(file)) {
      throw new IllegalArgumentException("File \"" + file.toString() + "\" is not supported.");
    }
    FileHandler<?> fileHandler = register.getFileHandler(file);
    if (fileHandler == null) {
      throw new IllegalArgumentException("File \"" + file.toString() + "\" is not supported.");
    }
    return fileHandler.getFileType(file);
  }

  @Override
  public boolean isFileSupported(File file) {
    return register.isFileSupported(file);
  }

}
