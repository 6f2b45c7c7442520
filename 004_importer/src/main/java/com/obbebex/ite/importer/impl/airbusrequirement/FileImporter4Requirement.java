/*
 * Builds and commits a requirement document from one import file. readFile passes the collected
 * import properties to a RequirementImportHandlerImpl. It creates the document on the first read,
 * lets the FileHandler parse the file into it, and records the IDs the handler reports as changed.
 * commitChanges then locks the document, commits it, commits each changed part, and finally
 * commits the structure. The abort flag is shared with cancelImport, and the IDs gathered by
 * readFile decide whether a commit does anything.
 */
package com.obbebex.ite.importer.impl.airbusrequirement;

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
import com.obbebex.ite.importer.impl.util.DocumentHelper;
import com.obbebex.ite.logging.api.Logger;
import com.obbebex.ite.logging.util.LogHelper;
import com.obbebex.ite.model.common.api.document.DocumentPart;
import com.obbebex.ite.model.common.api.document.VersioningState;
import com.obbebex.ite.model.common.api.exception.BugException;
import com.obbebex.ite.model.common.api.exception.MissingRightException;
import com.obbebex.ite.model.common.api.exception.UncommitedLinkTargetException;
import com.obbebex.ite.model.common.api.versioning.Version;
import com.obbebex.ite.model.event.util.CommonEvent;
import com.obbebex.ite.model.project.api.Project;
import com.obbebex.ite.requirement.api.RequirementDocument;
import com.obbebex.ite.requirement.api.RequirementDocumentService;

import java.io.File;
import java.io.IOException;
import java.util.LinkedList;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.NullProgressMonitor;

public class FileImporter4Requirement implements FileImporter
{
    private File file;
    private RequirementDocument document;
    private String baseline;
    /**
     * Written by cancelImport and read inside the commit loop, so a cancel from another thread can
     * stop a running commit.
     */
    private volatile boolean abort;
    /**
     * Grows with every readFile call, because IDs are appended rather than replaced; commitChanges
     * filters it before use.
     */
    private List<Integer> documentChangedIds;
    /**
     * Collected by setImportProperty and handed to the import handler at the start of each
     * readFile.
     */
    private List<ImportProperties> importProperties;
    private final ServiceLookup serviceLookup;
    private final Project project;

    private FileHandler<RequirementDocument> fileHandler;
    private RequirementImportHandlerImpl importHandler;
    private final MessageSupport messageSupport;

    private final Logger logger = LogHelper.getLogger();
    private final EventService eventService;

    public FileImporter4Requirement( File file, Project project, ServiceLookup serviceLookup,
            FileHandler<RequirementDocument> fileHandler, MessageSupport messageSupport )
    {
        this.file = file;
        this.serviceLookup = serviceLookup;
        this.project = project;
        this.fileHandler = fileHandler;
        // The handler gets the file name and the same message support, so its messages are tagged
        // with this file.
        importHandler = new RequirementImportHandlerImpl(serviceLookup, project, file.getName(), messageSupport);
        this.messageSupport = messageSupport;

        abort = false;
        documentChangedIds = new LinkedList<Integer>();
        importProperties = new LinkedList<ImportProperties>();
        eventService = serviceLookup.requireService( EventService.class );
    }

    @Override
    public void commitChanges(boolean major, ImportJobImpl importJob) {
        // Normalises the baseline here too, in case defineFileBaseline was never called.
        baseline = NullSafeHelper.toString(baseline);

        // Clearing the flag means a cancel issued before the commit starts has no effect on this
        // commit.
        abort = false;
        int itemCounter = 0;
        int itemNumber = 0;

        String message = new StringBuilder().append( "Start commit" )
                .append( " ( Document: " ).append( document.getTitle() ).append( ")" ).toString();
        messageSupport.handle( file.getName(), ImportMessageType.INFO, message, null );
        logger.info( message + LogMessages.getFileParamMessage( file.getName() ) );
        itemCounter = 0;
        List<Integer> changedSet = ImportJobImpl.filterList(documentChangedIds);
        // A null result from filterList counts as zero items and takes the "no changes" branch.
        itemNumber = changedSet == null ? 0 : changedSet.size();

        if ( itemNumber == 0 ) {
            messageSupport.handle(file.getName(), ImportMessageType.INFO,
                    "Abort commit no changes found", null);
            logger.info("Abort commit no changes found"
                    + LogMessages.getFileParamMessage( file.getName() ) );
        } else {
            try {
                // Lock document
                if ( document.getVersioningState() != VersioningState.NOT_VERSIONED
                        && !DocumentHelper.isLockedByCurrentUser(serviceLookup, document ) ) {
                    document.lock("Import Lock");
                }
                document.commitChanges(baseline, false);
                // The lock is checked again after the document-level commit and retaken if it is
                // no longer held, before the parts are committed.
                if (!DocumentHelper.isLockedByCurrentUser( serviceLookup, document)) {
                    document.lock( "Import Lock" );
                }
                // The abort flag is checked before each part, so a cancel stops between parts. The
                // early return still unlocks in finally, but the structure changes are not
                // committed.
                for (Integer id : changedSet) {
                    if ( abort ) {
                        messageSupport.handle( file.getName(), ImportMessageType.INFO, "Abort commit", null );
                        logger.info( "Abort commit" + LogMessages.getFileParamMessage( file.getName() ) );
                        importJob.setImportJobStateToIdle();
                        return;
                    }
                    DocumentPart part = document.getDocumentPart(id);
                    // An ID with no matching part is skipped but still advances the progress
                    // counter, so the counter always reaches itemNumber.
                    if (part != null)
                        part.commitChanges(baseline, false);
                    ++itemCounter;
                    importJob.updateStatusCommitImportElement(itemCounter, itemNumber,
                            document.getTitle());
                }
                // Structure changes are committed only after every changed part.
                document.commitDocumentStructureChanges(baseline, false);

            } catch (final UncommitedLinkTargetException e) {
                // A link-target failure is reported, not rethrown. After the unlock, the method
                // returns without the "Finished commit" message.
                messageSupport.handleError( file.getName(), "Abort commit" + e, null );
                logger.error( "Abort commit", e );
                return;
            } catch ( MissingRightException e ) {
                // The missing right is wrapped in a BugException with the original as its cause.
                throw new BugException( "There should be a previous right check.", e );
            } finally {
                try {
                    // Runs on every path out of the try block, including the abort return and the
                    // link-target return.
                    document.unlock();
                } catch ( MissingRightException e ) {
                    throw new BugException( "There should be a previous right check.", e );
                }
            }
            // Reached only when the whole commit completed without an abort or a link-target
            // failure.
            message = new StringBuilder().append( "Finished commit" )
                    .append(" (changed: ").append(itemNumber).append(" items)" ).toString();
            messageSupport.handle( file.getName(), ImportMessageType.INFO, message, null );
            logger.info( message + LogMessages.getFileParamMessage( file.getName() ) );
        }
    }

    @Override
    public int getNumberOfChangedelements() {
        // Counts the unfiltered list, so this can differ from the item count reported by
        // commitChanges.
        return documentChangedIds.size();
    }

    @Override
    public Version readFile() throws IOException {
        return readFile(new NullProgressMonitor());
    }

    @Override
    public Version readFile(IProgressMonitor monitor) throws IOException {
        // The handler reads the properties set so far, so setImportProperty and clearProperties
        // must be called before readFile.
        importHandler.setProperties( importProperties );

        // Only the first read creates a document; later reads, or a document supplied through
        // setMappedElement, reuse it.
        if (document == null) {
            // Called while document is still null, so the title comes from the file through the
            // file handler.
            String documentTile = getNameOfElementToImport();
            RequirementDocumentService requirementService = serviceLookup
                    .requireService( RequirementDocumentService.class );
            document = requirementService
                    .createRequirementDocument( project );
            document.setOnlyImportingAllowed( true );
            document.setTitle( NullSafeHelper.toString( documentTile ) );
        }

        fileHandler.readFile(file, document, importHandler, messageSupport);
        // The ID counter is reset after parsing, once the handler has added its elements.
        document.resetDocumentIdCounter();
        // Uses addAll, so repeated reads accumulate IDs, and duplicates can appear before
        // commitChanges filters them.
        documentChangedIds.addAll(importHandler.getChangedIDs());
        fireEvent( EventFactory.createEvent( document, CommonEvent.STRUCTURE ) );

        return document;
    }

    @Override
    public void defineFileBaseline( final String baseline ) {
        this.baseline = NullSafeHelper.toString(baseline);
    }

    @Override
    public void setImportProperty(ImportProperties property) {
        importProperties.add( property );
    }

    @Override
    public String getNameOfElementToImport() {
        // Before any document exists the name is read from the file; afterwards the document's own
        // name is used.
        if (document == null)
            return fileHandler.getElementName(file, importHandler, messageSupport);
        return document.getName();
    }

    @Override
    public void setMappedElement(Version element) {
        // Any type other than RequirementDocument is rejected before the field is replaced.
        if (!(element instanceof RequirementDocument)) {
            throw new IllegalArgumentException(new StringBuilder().
                    append("Expected element of type RequirementDocument but received: ").
                    append(element.getClass().getName()).toString());
        }
        document = (RequirementDocument)element;
    }

    @Override
    public Version getMappedElement() {
        return document;
    }

    @Override
    public void cancelImport() {
        // Only a commit loop that is already running sees this; commitChanges clears the flag when
        // it starts.
        abort = true;
    }

    @Override
    public void clearProperties() {
        importProperties.clear();
    }


    /**
     * Fires the given event via the event service.
     *
     * @param event Event to fire
     */
    protected void fireEvent( Event event ) {
        eventService.fireEvent( event );
    }

}
