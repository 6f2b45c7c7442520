/*
 * Reads an import file into a requirement document and then commits the changed parts of that
 * document. readFile resolves the document from a mapped element, from a project document with a
 * matching title, or from a newly created one. It hands the collected import properties to the
 * import handler, lets the file handler fill the document, and stores the changed ids the handler
 * reports. commitChanges relies on those ids, so readFile (or setMappedElement plus readFile) must
 * run first. It locks the document, commits metadata, commits parts in a fixed order, commits
 * structural changes and unlocks in a finally block. cancelImport only sets a volatile flag, and
 * commitChanges checks that flag once, after the metadata commit.
 */
package com.obbebex.ite.importer.impl.requirement;

import com.obbebex.event.api.Event;
import com.obbebex.event.api.EventService;
import com.obbebex.event.util.EventFactory;
import com.obbebex.ite.common.util.NullSafeHelper;
import com.obbebex.ite.common.util.ServiceLookup;
import com.obbebex.ite.common.util.SortedListHelper;
import com.obbebex.ite.importer.LogMessages;
import com.obbebex.ite.importer.api.ImportMessageType;
import com.obbebex.ite.importer.api.ImportProperties;
import com.obbebex.ite.importer.impl.FileHandler;
import com.obbebex.ite.importer.impl.FileImporter;
import com.obbebex.ite.importer.impl.ImportJobImpl;
import com.obbebex.ite.importer.impl.MessageSupport;
import com.obbebex.ite.importer.impl.util.DocumentHelper;
import com.obbebex.ite.logging.api.Logger;
import com.obbebex.ite.logging.util.LogHelper;
import com.obbebex.ite.model.common.api.document.DocumentPart;
import com.obbebex.ite.model.common.api.document.DocumentPartComparator;
import com.obbebex.ite.model.common.api.document.DocumentText;
import com.obbebex.ite.model.common.api.document.VersioningState;
import com.obbebex.ite.model.common.api.exception.BugException;
import com.obbebex.ite.model.common.api.exception.MissingRightException;
import com.obbebex.ite.model.common.api.exception.UncommitedLinkTargetException;
import com.obbebex.ite.model.common.api.versioning.Version;
import com.obbebex.ite.model.event.util.CommonEvent;
import com.obbebex.ite.model.project.api.Project;
import com.obbebex.ite.requirement.api.Requirement;
import com.obbebex.ite.requirement.api.RequirementChapter;
import com.obbebex.ite.requirement.api.RequirementDocument;
import com.obbebex.ite.requirement.api.RequirementDocumentService;

import java.io.File;
import java.io.IOException;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.NullProgressMonitor;

public class FileImporter4Requirement implements FileImporter {
    // file
    private File file;

    /**
     * Target of the import, set by setMappedElement or resolved on the first readFile call, and
     * used by every commit step.
     */
    private RequirementDocument document;
    // base line to assign to imported requirement document

    private String baseline;
    // flag to control if import should be aborted
    private volatile boolean abort;
    // changed element ids
    private List<Integer> documentChangedIds;

    /**
     * Collected by setImportProperty, passed to the import handler on each readFile call, and
     * emptied by clearProperties.
     */
    private List<ImportProperties> importProperties;
    // support for messages
    private final MessageSupport messageSupport;
    // project ( used to create requirement basic structure )
    private final Project project;
    // service lookup
    private ServiceLookup serviceLookup;

    /**
     * Created once per importer with the file name, and the source of the changed ids gathered in
     * readFile.
     */
    private RequirementImportHandlerImpl importHandler;
    // file import helper
    private FileHandler<RequirementDocument> fileHandler;
    // logger
    private final Logger logger = LogHelper.getLogger();

    /**
     * Resolved once in the constructor with requireService and used only by fireEvent.
     */
    private final EventService eventService;


    /**
     * The file name given to the import handler is also the message source used in every report
     * this class sends.
     */
    public FileImporter4Requirement(final File file, final Project project, final ServiceLookup serviceLookup, final FileHandler<RequirementDocument> fileHandler, final MessageSupport messageSupport) {
        this.file = file;
        this.document = null;
        this.serviceLookup = serviceLookup;
        this.fileHandler = fileHandler;
        this.messageSupport = messageSupport;
        this.project = project;
        this.abort = false;
        this.documentChangedIds = new LinkedList<>();
        this.importProperties = new LinkedList<>();
        this.importHandler = new RequirementImportHandlerImpl(serviceLookup, project, file.getName(), messageSupport);

        this.eventService = (EventService) serviceLookup.requireService(EventService.class);
    }

    @Override
    public void commitChanges(final boolean major, final ImportJobImpl importJob) {
        // The baseline goes through NullSafeHelper here as well, because defineFileBaseline may
        // never have been called and the field can still be null.
        baseline = NullSafeHelper.toString(baseline);
        // Resetting the flag here discards a cancel made before the commit; only a cancel that
        // arrives while the metadata is being committed is seen by the single check below.
        abort = false;
        int itemCounter = 0;
        int itemNumber = 0;
        String message = new StringBuilder("Start commit ( Document: ").append(document.getTitle()).append(")").toString();
        // start commit
        messageSupport.handle(file.getName(), ImportMessageType.INFO, message, null);
        logger.info(message + LogMessages.getFileParamMessage(file.getName()));
        itemCounter = 0;
        // The ids collected by readFile are filtered first, and itemNumber comes from the filtered
        // list, so it can be smaller than getNumberOfChangedelements; a null or empty result ends
        // the commit before any lock is taken.
        List<Integer> changedSet = ImportJobImpl.filterList(documentChangedIds);
        // get number of elements to commit
        itemNumber = changedSet == null ? 0 : changedSet.size();
        if (itemNumber == 0) {
            messageSupport.handle(file.getName(), ImportMessageType.INFO, "Abort commit no changes found", null);
            logger.info("Abort commit no changes found" + LogMessages.getFileParamMessage(file.getName()));
            return;
        }
        try {
            // lock when needed
            if (document.getVersioningState() != VersioningState.NOT_VERSIONED) {
                if (!DocumentHelper.isLockedByCurrentUser(serviceLookup, document)) {
                    document.lock("Import Lock");
                }
            }
            // commit document metadata
            document.commitChanges(baseline, major);
            // lock again when lost
            if (!DocumentHelper.isLockedByCurrentUser(serviceLookup, document)) {
                document.lock("Import Lock");
            }
            // check abort
            if (abort) {
                // On abort the metadata is already committed but no parts are; the finally block
                // still unlocks, and no finished message is sent.
                messageSupport.handle(file.getName(), ImportMessageType.INFO, "Abort commit", null);
                logger.info("Abort commit" + LogMessages.getFileParamMessage(file.getName()));
                importJob.setImportJobStateToIdle();
                return;
            }

            // select elements in sort order ( chapters, requirements, requirement versions, info elements )
            List<DocumentPart> partsToCommit = getDocumentParts(changedSet);
            // A null entry is skipped but still counted, so progress advances once per list entry
            // and is shown against the count of filtered changed ids.
            for (DocumentPart documentPart : partsToCommit) {
                if (documentPart != null) {
                    documentPart.commitChanges(baseline, major);
                }
                itemCounter++;
                importJob.updateStatusCommitImportElement(itemCounter, itemNumber, document.getTitle());
            }

            // commit document structural changes
            document.commitDocumentStructureChanges(baseline, major);

        } catch (UncommitedLinkTargetException uncommitedLinkTargetException) {
            // A link to an uncommitted target stops the commit with an error message; parts
            // committed before it stay committed, and the finally block releases the lock.
            messageSupport.handleError(file.getName(), "Abort commit" + uncommitedLinkTargetException, null);
            logger.error("Abort commit", uncommitedLinkTargetException);
            return;
        } catch (MissingRightException missingRightException) {
            // Missing rights are turned into a BugException because callers are expected to have
            // checked rights before committing.
            throw new BugException("There should be a previous right check.", missingRightException);
        } finally {
            // Unlocking runs on success, abort and error alike, whenever the document is still
            // locked.
            try {
                if (document.isLocked()) {
                    document.unlock();
                }
            } catch (MissingRightException missingRightException) {
                throw new BugException("There should be a previous right check.", missingRightException);
            }
        }
        message = new StringBuilder("Finished commit (changed: ").append(itemNumber).append(" items)").toString();
        // report finished commit
        messageSupport.handle(file.getName(), ImportMessageType.INFO, message, null);
        logger.info(message + LogMessages.getFileParamMessage(file.getName()));
    }

    /**
     * Looks up each id in the document, drops ids that have no part, and groups the parts as
     * chapters, latest requirement versions, older requirement versions and text elements, in that
     * output order. A part of any other type throws a BugException. Chapters, older versions and
     * text elements are sorted with DocumentPartComparator, and latest requirements by their
     * links. For example, ids of a text, an older version and a chapter come back as chapter,
     * older version, text.
     */
    private List<DocumentPart> getDocumentParts(final List<Integer> documentPartIdSet) {
        List<DocumentPart> chapters = new LinkedList<DocumentPart>();
        List<DocumentPart> requirements = new LinkedList<DocumentPart>();
        List<DocumentPart> requirementVersions = new LinkedList<DocumentPart>();
        List<DocumentPart> infoElements = new LinkedList<DocumentPart>();
        for (Integer id : documentPartIdSet) {
            DocumentPart documentPart = document.getDocumentPart(id);
            if (documentPart != null) {
                if (documentPart instanceof RequirementChapter) {
                    chapters.add(documentPart);
                } else if (documentPart instanceof Requirement && documentPart.isLatestVersion()) {
                    requirements.add((Requirement) documentPart);
                } else if (documentPart instanceof Requirement && !documentPart.isLatestVersion()) {
                    requirementVersions.add(documentPart);
                } else if (documentPart instanceof DocumentText) {
                    infoElements.add(documentPart);
                } else {
                    throw new BugException("Unexpected element type in document: " + documentPart.getClass().getName());
                }

            }
        }
        // sort elements
        DocumentPartComparator partComparator = DocumentPartComparator.getInstance();
        Collections.sort(chapters, partComparator);
        Collections.sort(requirementVersions, partComparator);
        Collections.sort(infoElements, partComparator);
        // try to sort requirements by their linking dependencies.
        requirements = getSortedRequirements(requirements);
        List<DocumentPart> sortedParts = new LinkedList<DocumentPart>();
        sortedParts.addAll(chapters);
        sortedParts.addAll(requirements);
        sortedParts.addAll(requirementVersions);
        sortedParts.addAll(infoElements);
        return sortedParts;
    }

    /**
     * Builds a map from each requirement's element id to the ids it links to, for example A
     * linking to B gives {A:{B}, B:{}}, and orders the ids with SortedListHelper before reversing
     * them. Any returned id with no entry in requirementToIdMap becomes a null element, which
     * commitChanges skips. If two requirements share an element id, only the last one is kept in
     * both maps.
     */
    private List<DocumentPart> getSortedRequirements(final List<DocumentPart> requirements) {
        Map<Long, DocumentPart> requirementToIdMap = new HashMap<Long, DocumentPart>();
        Map<Long, Set<Long>> dependenciesMap = new HashMap<Long, Set<Long>>();
        for (DocumentPart docPart : requirements) {
            Requirement adapter = (Requirement) docPart;
            Set<Long> requirementDependenciesSet = getLinkedRequirementsIds(adapter);
            dependenciesMap.put(adapter.getElementId(), requirementDependenciesSet);
            requirementToIdMap.put(adapter.getElementId(), adapter);
        }
        // get sorted requirement ids.
        List<Long> sortedRequirementIds = SortedListHelper.getSortedList(dependenciesMap);
        // create requirement list.
        List<DocumentPart> sortedRequirements = new LinkedList<DocumentPart>();
        for (Long requirementId : sortedRequirementIds) {
            DocumentPart requirement = requirementToIdMap.get(requirementId);
            sortedRequirements.add(requirement);
        }
        // revert list to get linked items ( dependencies )
        Collections.reverse(sortedRequirements);
        return sortedRequirements;
    }

    /**
     * Linked requirements with the same element id collapse into one set entry, and an empty link
     * list gives an empty set.
     */
    private Set<Long> getLinkedRequirementsIds(final Requirement requirement) {
        Set<Long> linkedRequirementIdsSet = new HashSet<Long>();
        List<Requirement> linkedRequirements = requirement.getLinkedRequirements();
        for (Requirement linkedRequirement : linkedRequirements) {
            linkedRequirementIdsSet.add(linkedRequirement.getElementId());
        }
        return linkedRequirementIdsSet;
    }

    @Override
    public int getNumberOfChangedelements() {
        // Counts the raw collected ids, including repeats from several readFile calls, before the
        // filtering that commitChanges applies.
        return documentChangedIds.size();
    }

    @Override
    public Version readFile() throws IOException {
        // Delegates with a no-op progress monitor.
        return readFile(new NullProgressMonitor());
    }

    @Override
    public Version readFile(final IProgressMonitor monitor) throws IOException {
        // transfer properties to import handler
        importHandler.setProperties(importProperties);
        // look up or create the document when no element is mapped
        if (document == null) {
            // get document to import
            String documentName = getNameOfElementToImport();
            document = getRequirementDocument(documentName);
        }
        // read document
        fileHandler.readFile(file, document, importHandler, messageSupport);
        // reset ids
        document.resetDocumentIdCounter();
        // collect changed ids for versioning
        documentChangedIds.addAll(importHandler.getChangedIDs());
        // fire structure changed event.
        fireEvent(EventFactory.createEvent(document, CommonEvent.STRUCTURE));
        // return the imported requirements document
        return document;
    }

    /**
     * Returns the first project document whose title equals the name, otherwise creates one. A
     * null name matches no title because equals(null) is false, so a new document keeps its
     * default title. Example: with documents titled "Spec" and "Tests", the name "Tests" returns
     * the second document and "Other" creates a new one.
     */
    private RequirementDocument getRequirementDocument(final String documentName) {
        RequirementDocumentService requirementDocumentService = (RequirementDocumentService) serviceLookup.requireService(RequirementDocumentService.class);
        List<? extends RequirementDocument> existingRequirementDocuments = requirementDocumentService.getRequirementDocuments(project);
        for (RequirementDocument requirementDocument : existingRequirementDocuments) {
            if (requirementDocument.getTitle().equals(documentName)) {
                return requirementDocument;
            }
        }
        // create document
        RequirementDocument newDocument = requirementDocumentService.createRequirementDocument(project);
        if (documentName != null) {
            newDocument.setTitle(documentName);
        }
        return newDocument;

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
        // Before a document is known, the name comes from the file through the file handler; after
        // that it is the document's name, although getRequirementDocument matches on title.
        if (document == null) {

            return fileHandler.getElementName(file, importHandler, messageSupport);
        }
        return document.getName();
    }

    @Override
    public void setMappedElement(final Version element) {
        // Once a document is mapped here, readFile skips the title lookup and imports into that
        // document.
        if (!(element instanceof RequirementDocument)) {
            throw new IllegalArgumentException("Expected element of type Document but received: " + element.getClass().getName());
        }
        document = (RequirementDocument) element;
    }

    @Override
    public Version getMappedElement() {
        return document;
    }

    @Override
    public void cancelImport() {
        // Takes effect only if set during commitChanges, between its reset of the flag and its
        // single abort check.
        this.abort = true;
    }

    @Override
    public void clearProperties() {
        importProperties.clear();
    }

    /**
     * Protected hook through which readFile publishes its structure event.
     */
    protected void fireEvent(Event event) {
        eventService.fireEvent(event);
    }
}
