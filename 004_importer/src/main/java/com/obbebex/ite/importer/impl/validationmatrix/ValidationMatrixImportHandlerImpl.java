/*
 * Applies parsed rows of an import file to a validation matrix. beginElement binds the matrix,
 * each addOrUpdateMatrixMark links or updates one requirement/test-mean mark and records that
 * pair, and endElement unlinks every existing mark the file did not record. Requirement documents
 * are indexed once by title and alias at construction, and versioned ones are locked on first use.
 * Test mean lookups are cached by the string from the file, including misses. A missing
 * requirement is warned about on each row, but a missing test mean only once per name for the
 * handler's lifetime.
 */
package com.obbebex.ite.importer.impl.validationmatrix;

import com.obbebex.event.api.EventService;
import com.obbebex.event.util.EventFilters;
import com.obbebex.ite.common.util.ServiceLookup;
import com.obbebex.ite.common.util.StringHelper;
import com.obbebex.ite.importer.LogMessages;
import com.obbebex.ite.importer.api.ImportProperties;
import com.obbebex.ite.importer.impl.ImportHandler;
import com.obbebex.ite.importer.impl.MessageSupport;
import com.obbebex.ite.importer.impl.util.DocumentHelper;
import com.obbebex.ite.logging.api.Logger;
import com.obbebex.ite.logging.util.LogHelper;
import com.obbebex.ite.model.common.api.document.VersioningState;
import com.obbebex.ite.model.common.api.exception.BugException;
import com.obbebex.ite.model.common.api.exception.MissingRightException;
import com.obbebex.ite.model.project.api.Project;
import com.obbebex.ite.requirement.api.Requirement;
import com.obbebex.ite.requirement.api.RequirementDocument;
import com.obbebex.ite.requirement.api.RequirementDocumentService;
import com.obbebex.ite.testmeans.api.TestMean;
import com.obbebex.ite.testmeans.api.TestMeanService;
import com.obbebex.ite.validationmatrix.api.LinkState;
import com.obbebex.ite.validationmatrix.api.ValidationMatrix;
import com.obbebex.ite.validationmatrix.api.ValidationMatrixMark;

import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ValidationMatrixImportHandlerImpl implements ImportHandler<ValidationMatrix> {

    private final static String NO_TEST_MEAN_FOUND_WITH_ALIAS = "No test mean found with name/alias";
    private final static String IGNORE_TEST_MEAN_LINKING = ", ignoring test mean linking.";
    private final static String NO_REQUIREMENT_FOUND_WITH_ID = "No requirement found with ID ";
    private final static String REQUIREMENT_DOCUMENT_NOT_EXIST = " Requirement document does not exist";
    private final static String CREATE_TEST_MEAN_MISSING_RIGHT_EXCEPTION = "MissingRightException while creating test mean with name \"";
    private final static String IMPORT_IN_PROGRESS = "Import in progress";

    private final RequirementDocumentService requirementDocumentService;
    private final TestMeanService testMeanService;
    /**
     * Maps the name or alias as written in the file to the found test mean, or to null when
     * neither lookup matched; a null entry stops further service queries for that string.
     */
    private final Map<String, TestMean> testMeanMap;

    private static final Logger logger = LogHelper.getLogger();

    private final MessageSupport messages;

    /**
     * Keyed by title and by non-blank alias, filled once in the constructor, so documents created
     * later are not found; a key shared by two documents keeps the one put last.
     */
    private final Map<String, RequirementDocument> requirementDocumentsMap;

    private final Project project;

    private final List<Integer> documentIdsChanged;
    /**
     * Pairs listed by the file for the current matrix; endElement uses it to decide which existing
     * marks survive and then clears it.
     */
    private final Map<Requirement, Set<TestMean>> matrixLinksDefinedInImportFile;

    private ValidationMatrix validationMatrix;

    private final String fileName;

    /**
     * Shared across all rows and reads of this handler, so each unknown test mean string produces
     * exactly one warning.
     */
    private final Set<String> missingTestMeanWarnings;

    private final ServiceLookup serviceLookup;
    private final EventService eventService;

    /**
     * Filled only through setProperties, which replaces its contents while keeping the same list
     * object.
     */
    public final List<ImportProperties> importProperties;

    public ValidationMatrixImportHandlerImpl(ServiceLookup serviceLookup, final Project project, MessageSupport messages,
            String fileName) {
        if (serviceLookup == null) {
            NullPointerException exception = new NullPointerException("serviceLookup");
            logger.error(null, exception);
            throw exception;
        }

        if (project == null) {
            NullPointerException exception = new NullPointerException("requirementDocumentService");
            logger.error(null, exception);
            throw exception;
        }
        this.serviceLookup = serviceLookup;
        this.requirementDocumentService = serviceLookup.requireService(RequirementDocumentService.class);
        this.testMeanService = serviceLookup.requireService(TestMeanService.class);
        this.project = project;
        // The import job's MessageSupport, so that the warnings reach its listeners.
        this.messages = messages;
        this.documentIdsChanged = new LinkedList<>();
        this.matrixLinksDefinedInImportFile = new HashMap<>();
        this.testMeanMap = new HashMap<>();
        this.fileName = fileName;
        this.importProperties = new LinkedList<>();
        this.requirementDocumentsMap = new HashMap<>();
        List<? extends RequirementDocument> requirementDocuments = requirementDocumentService
                .getRequirementDocuments(project);
        for (RequirementDocument requirementDocument : requirementDocuments) {
            this.requirementDocumentsMap.put(requirementDocument.getTitle(), requirementDocument);
            String alias = requirementDocument.getAlias();
            // Blank aliases are skipped so that whitespace-only keys do not shadow real titles.
            if (alias != null && !StringHelper.isEmptyOrWhite(alias)) {
                this.requirementDocumentsMap.put(alias, requirementDocument);
            }
        }
        missingTestMeanWarnings = new HashSet<>();
        eventService = serviceLookup.requireService(EventService.class);
        logger.trace(
                new StringBuilder(ValidationMatrixImportHandlerImpl.class.getName()).append(" created").toString());
    }

    @Override
    public void beginElement(final ValidationMatrix matrix, int fileLineNumber) {
        // addOrUpdateMatrixMark and endElement both dereference this field, so this call must come
        // first for each matrix.
        this.validationMatrix = matrix;
    }

    /**
     * An unknown title throws an IllegalArgumentException that propagates out of
     * addOrUpdateMatrixMark, unlike a missing requirement, which only warns. A versioned document
     * is locked with the import message unless the current user already holds its lock;
     * unversioned documents are never locked.
     */
    private RequirementDocument getDocument(String documentTitle) {
        RequirementDocument requirementDocument = requirementDocumentsMap.get(documentTitle);
        if (requirementDocument == null) {
            IllegalArgumentException exception = new IllegalArgumentException(
                    new StringBuilder(REQUIREMENT_DOCUMENT_NOT_EXIST).append(": ").append(documentTitle).toString());
            logger.error(null, exception);
            throw exception;
        }
        if (requirementDocument.getVersioningState() != VersioningState.NOT_VERSIONED) {
            if (!DocumentHelper.isLockedByCurrentUser(serviceLookup, requirementDocument)) {
                // as we have right check before, this should not fail
                try {
                    requirementDocument.lock(IMPORT_IN_PROGRESS);
                } catch (MissingRightException e) {
                    String msg = "Missing check for requirement manager rights.";
                    // A lock refused for missing rights is turned into a BugException, because
                    // rights are expected to have been checked before the import runs.
                    throw new BugException(msg, e);
                }
            }
        }
        return requirementDocument;
    }

    @Override
    public void endElement(int fileLineNumber) {
        // here we will remove all links that are currently existing in validation matrix, but were not imported as part
        // of the import file.
        Set<ValidationMatrixMark> marks = validationMatrix.getMarks();
        for (ValidationMatrixMark mark : marks) {
            Requirement requirement = mark.getRequirement();
            TestMean testMean = mark.getTestMean();
            if (matrixLinksDefinedInImportFile.containsKey(requirement)
                    && matrixLinksDefinedInImportFile.get(requirement).contains(testMean)) {
                // if there was one or more markings as part of the imported file, then do nothing for this mark
                continue;
            } else {
                validationMatrix.unlink(requirement, testMean);
            }
        }

        // reset marks for this validation matrix.
        matrixLinksDefinedInImportFile.clear();
    }

    /**
     * Works in a fixed order: resolve and possibly lock the document, find the requirement, find
     * the test mean, record the pair, then link or update. A row that stops at a missing
     * requirement or test mean records nothing, so a mark for that pair is later removed by
     * endElement.
     */
    void addOrUpdateMatrixMark(int requirementId, String requirementDocumentTitle, String verificationMeans,
            String verificationDescription, int fileLineNumber) {
        if (requirementDocumentTitle == null) {
            IllegalArgumentException exception = new IllegalArgumentException("idDocument is NULL");
            logger.error(null, exception);
            throw exception;
        }

        if (verificationMeans == null) {
            IllegalArgumentException exception = new IllegalArgumentException("verificationMeans is NULL");
            logger.error(null, exception);
            throw exception;
        }
        RequirementDocument requirementDocument = getDocument(requirementDocumentTitle);
        Requirement requirement = requirementDocument.getRequirement(requirementId);

        // find requirement for id
        if (requirement == null) {
            String message = new StringBuilder(NO_REQUIREMENT_FOUND_WITH_ID).append(requirementId).toString();
            messages.handleWarning(fileName, message, fileLineNumber);

            logger.warn(new StringBuilder(message).append(LogMessages.getFileLineParamMessage(fileName, fileLineNumber))
                    .toString());
            return;
        }
        // find test mean by name
        TestMean testMean = findTestMean(verificationMeans);
        if (testMean == null) {
            // The name goes into the set only after the first warning, so repeated rows with the
            // same unknown string stay silent.
            if (!missingTestMeanWarnings.contains(verificationMeans)) {
                String message = new StringBuilder(NO_TEST_MEAN_FOUND_WITH_ALIAS).append(" \"")
                        .append(verificationMeans).append("\" ").append(IGNORE_TEST_MEAN_LINKING).toString();
                messages.handleWarning(fileName, message, fileLineNumber);

                logger.warn(
                        new StringBuilder(message).append(LogMessages.getFileLineParamMessage(fileName, fileLineNumber))
                                .toString());
                missingTestMeanWarnings.add(verificationMeans);
            }
            return;
        }
        // The pair is recorded before linking so that endElement keeps it whether it was newly
        // linked or already present.
        Set<TestMean> matrixElement = matrixLinksDefinedInImportFile.get(requirement);
        if (matrixElement == null) {
            matrixElement = new HashSet<>();
            matrixLinksDefinedInImportFile.put(requirement, matrixElement);
        }
        // add this test mean to the matrix links imported through this file.
        matrixElement.add(testMean);

        // find if requirement is already linked to a test mean ? update or create one

        if (validationMatrix.getLinkState(requirement, testMean) != LinkState.CURRENTLY_LINKED) {
            ValidationMatrixMark mark = validationMatrix.link(requirement, testMean);
            if (verificationDescription != null) {
                mark.setDescription(verificationDescription);
            }
        } else {
            ValidationMatrixMark mark = validationMatrix.getMark(requirement, testMean);
            // An existing mark's description changes only when the file gives a non-null,
            // different text. Example: stored "A" and file "B" give "B"; a null from the file
            // keeps "A".
            if (!mark.getDescription().equals(verificationDescription) && verificationDescription != null) {
                mark.setDescription(verificationDescription);
            }
        }
    }

    /**
     * Looks up the exact name first and falls back to the alias. Example: "T1" unknown as a name
     * but the alias of mean X returns X and caches X under "T1", so later rows skip both service
     * calls.
     */
    private TestMean findTestMean(String name) {
        if (testMeanMap.containsKey(name)) {
            return testMeanMap.get(name);
        }
        TestMean testMean = testMeanService.findTestMeanByName(project, name);
        if (testMean == null) {
            testMean = testMeanService.findTestMeanByAlias(project, name);
        }
        testMeanMap.put(name, testMean);
        return testMean;
    }

    /**
     * Creates the test mean when neither name nor alias matches, then sets only the fields passed
     * as non-null. A MissingRightException is logged as a warning and not rethrown or reported
     * through the message support.
     */
    protected void addOrUpdateTestMean(Integer number, String testMeanName, String description, String alias,
            Integer parentId) {
        if (testMeanName == null) {
            IllegalArgumentException exception = new IllegalArgumentException("testMeanName is NULL");
            logger.error(null, exception);
            throw exception;
        }
        TestMean testMean = findTestMean(testMeanName);
        try {
            if (testMean == null) {
                testMean = testMeanService.createTestMean(project, testMeanName);
                // Overwrites any cached null for this name so later lookups find the mean just
                // created.
                testMeanMap.put(testMeanName, testMean);
            }
            if (number != null) {
                testMean.setNumber(number);
            }
            if (description != null) {
                testMean.setDescription(description);
            }
            if (alias != null) {
                testMean.setAlias(alias);
            }
            if (parentId != null) {
                // The parent is looked up by number directly through the service, not through the
                // name cache.
                TestMean parent = testMeanService.findTestMeanByNumber(project, parentId);
                testMean.setParentMean(parent);
            }
        } catch (MissingRightException e) {
           logger.warn( new StringBuilder(CREATE_TEST_MEAN_MISSING_RIGHT_EXCEPTION).append(testMeanName).append("\"\n")
                    .append(e).toString());
        }
    }

    @Override
    public List<Integer> getChangedIDs() {
        return documentIdsChanged;
    }

    @Override
    public void setEventsEnables(boolean enabled) {
        // The ALL_EVENTS filter is added to the shared event service, so suppression outlasts this
        // handler until a call with true removes it again.
        if (enabled) {
            eventService.removeFilter(EventFilters.ALL_EVENTS);
        } else {
            eventService.addFilter(EventFilters.ALL_EVENTS);
        }
    }

    @Override
    public Project getProject() {
        return project;
    }

    @Override
    public void setProperties(List<ImportProperties> importProperties) {
        // Clear then addAll replaces the contents while keeping this list object.
        this.importProperties.clear();
        this.importProperties.addAll(importProperties);
    }
}
