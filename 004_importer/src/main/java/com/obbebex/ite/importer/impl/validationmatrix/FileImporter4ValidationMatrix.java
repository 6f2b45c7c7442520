/*
 * Imports one file into a validation matrix of a project and commits the result. readFile first
 * copies the collected import properties into its ValidationMatrixImportHandlerImpl. If no matrix
 * was mapped yet, it then resolves the target matrix by the element name the file handler reports,
 * reusing a same-named matrix or creating one. The file handler reads the file into that matrix,
 * and a STRUCTURE event is fired afterwards. commitChanges dereferences the matrix, so readFile or
 * setMappedElement must run first, and it uses whatever baseline defineFileBaseline stored.
 */
package com.obbebex.ite.importer.impl.validationmatrix;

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

public class FileImporter4ValidationMatrix implements FileImporter {
    private final Logger logger = LogHelper.getLogger();
    private final EventService eventService;
    private final File file;
    private final Project project;
    private final ServiceLookup serviceLookup;
    private final FileHandler<ValidationMatrix> fileHandler;
    private final MessageSupport messageSupport;
    private final ValidationMatrixImportHandlerImpl importHandler;
    /**
     * Null until readFile resolves it or setMappedElement sets it; getNameOfElementToImport and
     * readFile branch on that null.
     */
    private ValidationMatrix matrix;
    private String baseline;

    /**
     * Collected by setImportProperty and emptied by clearProperties, but only copied into the
     * handler at the start of readFile, so properties added afterwards reach it on the next read
     * only.
     */
    private List<ImportProperties> importProperties;

    public FileImporter4ValidationMatrix(File file, final Project project, final ServiceLookup serviceLookup,
            FileHandler<ValidationMatrix> fileHandler, final MessageSupport messageSupport) {
        this.file = file;
        this.matrix = null;
        this.fileHandler = fileHandler;
        // One handler per importer, built with the file name so its warnings name this file; its
        // caches and warned-name set persist across repeated readFile calls.
        this.importHandler = new ValidationMatrixImportHandlerImpl(serviceLookup, project, messageSupport, file.getName());
        this.messageSupport = messageSupport;
        this.serviceLookup = serviceLookup;
        this.project = project;
        this.importProperties = new LinkedList<>();
        eventService = serviceLookup.requireService(EventService.class);
    }

    @Override
    public void cancelImport() {
    }

    @Override
    public void commitChanges(final boolean major, final ImportJobImpl importJob) {
        // With no uncommitted changes the method returns before posting any message, so neither
        // start nor finish is reported.
        if (!matrix.hasUncommitedChanges()) {
            return;
        }
        // Repeats the conversion done in defineFileBaseline, which covers a baseline field still
        // unset because that method was never called.
        baseline = NullSafeHelper.toString(baseline);
        String message = new StringBuilder("Start commit").append(" ( Matrix: ").append(matrix.getName())
                .append(")").toString();
        messageSupport.handle(file.getName(), ImportMessageType.INFO, message, null);
        logger.info(new StringBuilder(message).append(LogMessages.getFileParamMessage(file.getName())).toString());
        try {
            // The major flag and the baseline are handed straight to the matrix; the finished
            // message below is only reached when this returns normally.
            matrix.commitChanges(baseline, major);
        } catch (UncommitedLinkTargetException e) {
            // A refused commit is reported as an error and not rethrown, and the finished message
            // below is not posted.
            messageSupport.handleError(file.getName(), new StringBuilder("Abort commit").append(e).toString(), null);
            logger.error("Abort commit", e);
            return;
        } catch (MissingRightException e) {
            // should not happen
            throw new BugException("There should be a previous right check.", e);
        }
        message = new StringBuilder("Finished commit").append(" (changed: Matrix: ").append(matrix.getName())
                .append(")").toString();
        messageSupport.handle(file.getName(), ImportMessageType.INFO, message, null);
        logger.info(new StringBuilder(message).append(LogMessages.getFileParamMessage(file.getName())).toString());
    }

    @Override
    public int getNumberOfChangedelements() {
        return 0;
    }

    @Override
    public Version readFile() throws IOException, MissingRightException {
        // Callers without a progress monitor go through the same path with a monitor that ignores
        // progress.
        return readFile(new NullProgressMonitor());
    }

    @Override
    public Version readFile(final IProgressMonitor monitor) throws IOException, MissingRightException {

        // set the import properties in the import handler
        importHandler.setProperties(importProperties);
        // Resolution happens only while no matrix is bound, so an element given through
        // setMappedElement or found by an earlier read takes precedence over the file's name.
        if (matrix == null) {
            String matrixName = getNameOfElementToImport();
            matrix = getValidationMatrix(matrixName);
        }
        fileHandler.readFile(file, matrix, this.importHandler, messageSupport);
        // Fired after the file handler returns, so listeners see the matrix with the file's
        // content already applied.
        fireEvent(EventFactory.createEvent(matrix, CommonEvent.STRUCTURE));
        return matrix;
    }

    /**
     * Scans the project's matrices in list order and returns the first whose name equals the
     * requested one; only when none matches is a new matrix created. Example: with a null name no
     * equals check succeeds, so a new matrix is created and keeps whatever name the service gave
     * it.
     */
    private ValidationMatrix getValidationMatrix(String validationMatrixName) throws MissingRightException {
        ValidationMatrixService validationMatrixService = serviceLookup.requireService(ValidationMatrixService.class);
        List<? extends ValidationMatrix> existingMatrixes = validationMatrixService.getValidationMatrixes(project);
        for (ValidationMatrix matrix : existingMatrixes) {
            if (matrix.getName().equals(validationMatrixName)) {
                return matrix;
            }
        }
        ValidationMatrix createdMatrix = validationMatrixService.createValidationMatrix(project);
        if (validationMatrixName != null) {
            createdMatrix.setName(validationMatrixName);
        }
        return createdMatrix;
    }

    @Override
    public void defineFileBaseline(final String baseline) {
        this.baseline = NullSafeHelper.toString(baseline);
    }

    @Override
    public void setImportProperty(final ImportProperties property) {
        importProperties.add(property);
    }

    @Override
    public String getNameOfElementToImport() {
        if (matrix == null) {
            return fileHandler.getElementName(file, importHandler, messageSupport);
        }
        return matrix.getName();
    }

    @Override
    public void setMappedElement(final Version element) {
        // Any Version that is not a ValidationMatrix is rejected with an IllegalArgumentException
        // naming its actual class, leaving the current matrix unchanged.
        if (!(element instanceof ValidationMatrix)) {
            throw new IllegalArgumentException(new StringBuilder(
                    "Expected element of type ValidationMatrix but received: ").append(element.getClass().getName())
                            .toString());
        }
        matrix = (ValidationMatrix) element;
    }

    @Override
    public Version getMappedElement() {
        return matrix;
    }

    @Override
    public void clearProperties() {
        importProperties.clear();

    }

    /**
     * Events from this importer go through here to the event service fetched in the constructor.
     */
    protected void fireEvent(final Event event) {
        eventService.fireEvent(event);
    }

}
