/*
 * Drives the import of one validation matrix file into a project. readFile first resolves the
 * target matrix: the mapped element if one is set, otherwise a project matrix whose name matches
 * the file's document column, otherwise a new matrix. It then lets the file handler fill that
 * matrix through a per-file ValidationMatrixImportHandlerImpl and fires a structure event.
 * commitChanges persists the matrix under the baseline and reports start and finish both to
 * message support and to the log. commitChanges dereferences matrix, so readFile or
 * setMappedElement must come first.
 */
package com.obbebex.ite.importer.impl.airbusvalidationmatrix;

import com.obbebex.event.api.Event;
import com.obbebex.event.api.EventService;
import com.obbebex.event.util.EventFactory;
import com.obbebex.ite.common.util.NullSafeHelper;
import com.obbebex.ite.common.util.ServiceLookup;
import com.obbebex.ite.importer.LogMessages;
import com.obbebex.ite.importer.api.ImportMessageType;
import com.obbebex.ite.importer.api.ImportProperties;
import com.obbebex.ite.importer.impl.FileHandler;
import com.obbebex.ite.importer.impl.FileImporter;
import com.obbebex.ite.importer.impl.ImportJobImpl;
import com.obbebex.ite.importer.impl.MessageSupport;
import com.obbebex.ite.logging.api.Logger;
import com.obbebex.ite.logging.util.LogHelper;
import com.obbebex.ite.model.common.api.exception.BugException;
import com.obbebex.ite.model.common.api.exception.MissingRightException;
import com.obbebex.ite.model.common.api.exception.UncommitedLinkTargetException;
import com.obbebex.ite.model.common.api.versioning.Version;
import com.obbebex.ite.model.event.util.CommonEvent;
import com.obbebex.ite.model.project.api.Project;
import com.obbebex.ite.validationmatrix.api.ValidationMatrix;
import com.obbebex.ite.validationmatrix.api.ValidationMatrixService;

import java.io.File;
import java.io.IOException;
import java.util.LinkedList;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.NullProgressMonitor;

/**
 * Importer of File for Validation Matrix based on requirements.<br>
 * Reading is delegated to the file handler, commit is done here.
 */
public class FileImporter4ValidationMatrix implements FileImporter {

    /**
     * File to read.
     */
    private File file;
    /**
     * Object which will be filed with data from file.
     */
    private ValidationMatrix matrix;
    /**
     * The parser that readFile and getNameOfElementToImport call back into.
     */
    private FileHandler<ValidationMatrix> fileHandler;
    /**
     * Created once in the constructor and reused across reads, receiving the current properties
     * each time.
     */
    private ValidationMatrixImportHandlerImpl importHandler;
    private final ServiceLookup serviceLookup;
    private final Project project;
    private final MessageSupport messageSupport;
    private final Logger logger = LogHelper.getLogger();
    /**
     * Normalised through NullSafeHelper both when it is set and again at commit, since
     * defineFileBaseline may never be called.
     */
    private String baseline;
    /**
     * Collected through setImportProperty and emptied by clearProperties.
     */
    private List<ImportProperties> importProperties;
    private final EventService eventService;

    public FileImporter4ValidationMatrix(File file, Project project, ServiceLookup serviceLookup,
            FileHandler<ValidationMatrix> fileHandler, MessageSupport messageSupport) {
        this.file = file;
        this.fileHandler = fileHandler;
        // Built from the constructor parameters, before the fields are assigned.
        importHandler = new ValidationMatrixImportHandlerImpl(serviceLookup, project, messageSupport, file.getName());
        this.serviceLookup = serviceLookup;
        this.project = project;
        this.messageSupport = messageSupport;
        this.importProperties = new LinkedList<ImportProperties>();
        this.eventService = (EventService) serviceLookup.requireService(EventService.class);
    }

    @Override
    public Version readFile() throws IOException, MissingRightException {
        return readFile(new NullProgressMonitor());
    }

    @Override
    public Version readFile(IProgressMonitor monitor) throws IOException, MissingRightException {
        // Properties are pushed before every read, so ones added after construction still apply.
        importHandler.setProperties(importProperties);
        // The matrix is resolved only once; a matrix from setMappedElement or from an earlier read
        // is reused.
        if (matrix == null) {
            String matrixName = getNameOfElementToImport();
            matrix = getValidationMatrix(matrixName);
        }
        fileHandler.readFile(file, matrix, importHandler, messageSupport);
        fireEvent(EventFactory.createEvent(matrix, CommonEvent.STRUCTURE));
        return matrix;
    }

    /**
     * Matches names with a linear scan, and the first match wins. A null name never matches, so it
     * yields a new unnamed matrix.
     */
    private ValidationMatrix getValidationMatrix(String validationMatrixName) throws MissingRightException {
        ValidationMatrixService validationMatrixService = (ValidationMatrixService) serviceLookup.requireService(ValidationMatrixService.class);
        List<? extends ValidationMatrix> existingMatrixes = validationMatrixService.getValidationMatrixes(project);
        for (ValidationMatrix existingMatrix : existingMatrixes) {
            if (existingMatrix.getName().equals(validationMatrixName)) {
                return existingMatrix;
            }
        }
        ValidationMatrix newMatrix = validationMatrixService.createValidationMatrix(project);
        if (validationMatrixName != null) {
            newMatrix.setName(validationMatrixName);
        }
        return newMatrix;
    }

    @Override
    public void defineFileBaseline(String baseline) {
        this.baseline = NullSafeHelper.toString(baseline);
    }

    @Override
    public void commitChanges(boolean major, ImportJobImpl importJob) {
        // When nothing changed, the method returns without writing any start or finish message.
        if (!matrix.hasUncommitedChanges()) {
            return;
        }
        baseline = NullSafeHelper.toString(baseline);
        String message = "Start commit ( Matrix: " + matrix.getName() + ")";
        messageSupport.handle(file.getName(), ImportMessageType.INFO, message, null);
        logger.info(message + LogMessages.getFileParamMessage(file.getName()));
        // An uncommitted link target ends this commit with an error message, and the finished
        // message below is not written.
        try {
            matrix.commitChanges(baseline, false);
        } catch (UncommitedLinkTargetException e) {
            messageSupport.handleError(file.getName(), "Abort commit" + e, null);
            logger.error("Abort commit", e);
            return;
        } catch (MissingRightException e) {
            // Rights are expected to have been checked before commit, so a missing right here is
            // turned into a BugException.
            throw new BugException("There should be a previous right check.", e);
        }
        message = "Finished commit (changed: Matrix: " + matrix.getName() + ")";
        messageSupport.handle(file.getName(), ImportMessageType.INFO, message, null);
        logger.info(message + LogMessages.getFileParamMessage(file.getName()));
    }

    @Override
    public void setImportProperty(ImportProperties property) {
        importProperties.add(property);
    }

    @Override
    public void setMappedElement(Version element) {
        // A null element also fails the instanceof test, and element.getClass() then throws
        // NullPointerException.
        if (!(element instanceof ValidationMatrix)) {
            throw new IllegalArgumentException("Expected element of type ValidationMatrix but received: "
                    + element.getClass().getName());
        }
        this.matrix = (ValidationMatrix) element;
    }

    @Override
    public Version getMappedElement() {
        return matrix;
    }

    @Override
    public String getNameOfElementToImport() {
        // Before a matrix is resolved, the name is read from the file's first record; afterwards
        // it comes from the matrix itself.
        if (matrix == null) {
            return fileHandler.getElementName(file, importHandler, messageSupport);
        } else {
            return matrix.getName();
        }
    }

    @Override
    public void clearProperties() {
        importProperties.clear();
    }

    @Override
    public int getNumberOfChangedelements() {
        return 0;
    }

    @Override
    public void cancelImport() {
    }

    /**
     * Forwards to the EventService obtained in the constructor.
     */
    protected void fireEvent(Event event) {
        eventService.fireEvent(event);
    }
}
