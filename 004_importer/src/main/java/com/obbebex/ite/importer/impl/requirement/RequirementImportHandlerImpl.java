/*
 * Reconciles an existing requirement document with the chapters, info texts and requirements read
 * from an import file, reusing and updating matching parts rather than rebuilding the document.
 * beginElement locks a versioned document when needed, refreshes it, and indexes each existing
 * part by integer id, by requirement string id, and by chapter level and title. The parser then
 * calls beginChapter, addInfo, addRequirement and endChapter in file order. Each call matches or
 * creates a part, moves it under the current chapter at the position tracked on a stack, and
 * records its id. endElement deletes the parts left unmatched unless the keep property is set,
 * then unlocks the document; the linked-requirement methods run a second pass driven by a
 * requirement counter.
 */
package com.obbebex.ite.importer.impl.requirement;

import com.obbebex.event.api.EventService;
import com.obbebex.event.util.EventFilters;
import com.obbebex.ite.common.util.ListHelper;
import com.obbebex.ite.common.util.NullSafeHelper;
import com.obbebex.ite.common.util.ServiceLookup;
import com.obbebex.ite.common.util.StringHelper;
import com.obbebex.ite.importer.LogMessages;
import com.obbebex.ite.importer.api.ImportProperties;
import com.obbebex.ite.importer.impl.ImportHandler;
import com.obbebex.ite.importer.impl.MessageSupport;
import com.obbebex.ite.importer.impl.util.DocumentHelper;
import com.obbebex.ite.logging.api.Logger;
import com.obbebex.ite.logging.util.LogHelper;
import com.obbebex.ite.model.common.api.attributes.Attribute;
import com.obbebex.ite.model.common.api.attributes.AttributeProvider;
import com.obbebex.ite.model.common.api.attributes.definitions.AttributeDefinitionProvider;
import com.obbebex.ite.model.common.api.document.DocumentAttributes;
import com.obbebex.ite.model.common.api.document.DocumentIterator;
import com.obbebex.ite.model.common.api.document.DocumentPart;
import com.obbebex.ite.model.common.api.document.DuplicateIdException;
import com.obbebex.ite.model.common.api.document.FormatedDocumentText;
import com.obbebex.ite.model.common.api.document.IllegalMoveException;
import com.obbebex.ite.model.common.api.document.VersioningState;
import com.obbebex.ite.model.common.api.exception.BugException;
import com.obbebex.ite.model.common.api.exception.MissingRightException;
import com.obbebex.ite.model.common.api.exception.NotUniqueException;
import com.obbebex.ite.model.project.api.Project;
import com.obbebex.ite.requirement.api.DuplicateStringIdException;
import com.obbebex.ite.requirement.api.Priority;
import com.obbebex.ite.requirement.api.Requirement;
import com.obbebex.ite.requirement.api.RequirementChapter;
import com.obbebex.ite.requirement.api.RequirementDocument;
import com.obbebex.ite.requirement.api.RequirementDocumentAttributes;
import com.obbebex.ite.requirement.api.RequirementDocumentService;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Stack;

/**
 * Import handler for {@link RequirementDocument}.
 *
 * The element id or, if it can not be found, the title with the level is used to find already imported elements
 * and compare them with the currently imported element. If they differ, the existing element is updated.
 *
 * At the end of the import all "old" unused elements are removed from the current {@link RequirementDocument},
 * unless {@link ImportProperties#KEEP_ELEMENTS_MISSING_IN_IMPORT_FILE} is set.
 * Use
 * <ul>
 * <li>{@link #beginElement} to initiate an element.
 * <li>{@link #getChangedIDs} to get the result.
 * </ul>
 */
public class RequirementImportHandlerImpl implements ImportHandler<RequirementDocument>
{
@SuppressWarnings("unused")
private static final String SRC_BEGIN_CHAPTER = "beginChapter";
/**
 * Prefix of the error reported when moveTo rejects a move; the exception message is appended and
 * the import continues.
 */
private static final String ERROR_MOVING_ELEMENT = "Error moving element: ";
@SuppressWarnings("unused")
private static final String SRC_ADD_INFO = "addInfo";
/**
 * Combined with the next constant and the id, e.g. "addRequirement - Duplicate requirement Id
 * found: 7: " followed by the exception text.
 */
private static final String SRC_ADD_REQUIREMENT = "addRequirement";
private static final String DUPLICATE_REQUIREMENT_ID_FOUND = " - Duplicate requirement Id found: ";
@SuppressWarnings("unused")
private static final String DUPLICATE_ID_FOUND = " - Duplicate Id found: ";

/**
 * Set by beginElement; the other import methods dereference it, so beginElement must run first.
 */
private RequirementDocument requirementDocument;
/**
 * Chapter that receives newly created parts and into which matched parts are moved; starts as the
 * document itself, advances on beginChapter and returns to the parent on endChapter.
 */
private RequirementChapter currentChapter;
private final Project project;

/**
 * List of elements from database which not found in import file.
 */
private final Map<Object, DocumentPart> unUsedElements;
/**
 * Existing parts keyed by integer document id, the first part winning on duplicate ids; entries
 * are removed as parts are matched and must be kept in step with unUsedElements.
 */
private final Map<Integer, DocumentPart> unUsedElements2IntId;
/**
 * Chapters with a non-blank title keyed by parent path size and title, each list in document
 * iteration order; used to match chapters that arrive without an id.
 */
private final Map<Integer, Map<String, List<RequirementChapter>>> level2title2ChapterList;
/**
 * Ids of parts created, changed, moved or deleted during the import; recreated on each
 * beginElement and handed out by getChangedIDs.
 */
private List<Integer> modifiedDocumenPartIds;
/**
 * One entry per open chapter level, the top holding the position the next part gets in the current
 * chapter; its size serves as the chapter level when matching by title.
 */
private Stack<Integer> chapterPosition;
private final String fileName;
private final MessageSupport messageSupport;
private final ServiceLookup serviceLookup;
private final EventService eventService;

/**
 * Only KEEP_ELEMENTS_MISSING_IN_IMPORT_FILE is consulted, in endElement.
 */
private List<ImportProperties> importProperties;

private static final Logger logger = LogHelper.getLogger();

/**
 * Counts the number of requirements imported from the imported file. Used for updating linked requirements.
 */
private int requirementCounter = 0;

/**
 * Rejects a null serviceLookup or project with a logged NullPointerException; fileName and
 * messageSupport are not checked. The EventService is resolved once here and reused by
 * setEventsEnables.
 */
public RequirementImportHandlerImpl(ServiceLookup serviceLookup, Project project, String fileName, MessageSupport messageSupport )
{
    if( serviceLookup == null )
    {
        NullPointerException exception = new NullPointerException( "serviceLookup" );
        logger.error( null, exception );
        throw exception;
    }
    if( project == null )
    {
        NullPointerException exception = new NullPointerException( "project" );
        logger.error( null, exception );
        throw exception;
    }

    this.serviceLookup = serviceLookup;
    this.project = project;
    this.fileName = fileName;

    importProperties = new LinkedList<ImportProperties>();

    unUsedElements = new HashMap<Object, DocumentPart>();
    unUsedElements2IntId = new HashMap<Integer, DocumentPart>();
    level2title2ChapterList = new HashMap<Integer, Map<String, List<RequirementChapter>>>();
    chapterPosition = new Stack<Integer>();

    this.messageSupport = messageSupport;
    this.eventService = serviceLookup.requireService( EventService.class );
}

/**
 * Starts an import into the given document and must precede the other calls. A missing lock right
 * surfaces as a BugException, not as a user message. The position stack is pushed, not reset, so
 * each call adds a level for the document.
 */
@Override
public void beginElement( RequirementDocument document, int fileLineNumber )
{
    if( document == null )
        throw new NullPointerException();

    requirementDocument = document;
    // Unversioned documents are neither locked nor refreshed; versioned ones are locked only when
    // the current user does not already hold the lock.
    if( requirementDocument.getVersioningState() != VersioningState.NOT_VERSIONED )
    {
        if( !DocumentHelper.isLockedByCurrentUser( serviceLookup, requirementDocument ))
        {
            try
            {
                requirementDocument.lock( "Import in progress" );
            }
            catch( MissingRightException e )
            {
                String msg = "Missing check for requirement manager rights.";
                throw new BugException( msg, e );
            }
        }

        // Runs before findAllExistingElements, so the indexes are filled from the refreshed
        // document.
        requirementDocument.forceUpdateDocumentFromServer();
    }

    // A blank alias is derived from the first word of the name with special characters removed; a
    // non-blank alias is left alone.
    if( requirementDocument.getName() != null && StringHelper.isEmptyOrWhite( requirementDocument.getAlias() ) )
    {
        String alias = StringHelper.getFirstWord( requirementDocument.getName() );
        alias = StringHelper.removeSpecialCharacters( alias );
        if( !NullSafeHelper.areEqual( requirementDocument.getAlias(), alias ) )
        {
            requirementDocument.setAlias( alias );
        }
    }

    // The document acts as the top-level chapter; its position counter starts at 0 and the
    // changed-id list is replaced before the existing parts are indexed.
    currentChapter = requirementDocument;
    chapterPosition.push( 0 );
    modifiedDocumenPartIds = new LinkedList<Integer>();
    findAllExistingElements();
}

/**
 * Rebuilds the three indexes from the document iterator. Each part goes into unUsedElements2IntId
 * under its integer id, and into unUsedElements under its requirement string id, or under its
 * integer id when it is not a requirement or its string id is blank. Example: a requirement with
 * id 12 and string id "R-1" is stored as 12 and as "R-1"; an info text with id 7 as 7 in both.
 * Titled chapters also go into the level and title index.
 */
private void findAllExistingElements()
{
    unUsedElements.clear();
    unUsedElements2IntId.clear();
    level2title2ChapterList.clear();

    DocumentIterator iterator = requirementDocument.getDocumentIterator();
    while( iterator.hasNext() )
    {
        DocumentPart part = iterator.next();
        Object id = part.getDocumentId();
        // On duplicate ids the first part met by the iterator is kept and later duplicates are not
        // indexed.
        DocumentPart existingPart = unUsedElements2IntId.get( id );
        if( existingPart == null )
        {
            unUsedElements2IntId.put( (Integer) id, part );
        }
        if( part instanceof Requirement )
        {
            Requirement requirement = (Requirement) part;
            String requirementStringId = requirement.getRequirementStringId();
            // A null or whitespace-only string id falls back to the integer key.
            if( requirementStringId != null && !requirementStringId.trim().isEmpty() )
            {
                id = requirementStringId;
            }
        }

        existingPart = unUsedElements.get( id );
        if( existingPart == null )
        {
            unUsedElements.put( id, part );
        }

        if( part instanceof RequirementChapter )
        {
            RequirementChapter chapter = (RequirementChapter) part;

            String title = chapter.getTitle();
            if( title != null && !StringHelper.isEmptyOrWhite( title ) )
            {
                // The level is the parent path length; beginChapter compares it with the position
                // stack size.
                int level = chapter.getParentPath().size();

                Map<String, List<RequirementChapter>> title2ChapterList = level2title2ChapterList.get( level );
                if( title2ChapterList == null )
                {
                    title2ChapterList = new HashMap<String, List<RequirementChapter>>();
                    level2title2ChapterList.put( level, title2ChapterList );
                }

                List<RequirementChapter> chapterList = title2ChapterList.get( title );
                if( chapterList == null )
                {
                    chapterList = new LinkedList<RequirementChapter>();
                    title2ChapterList.put( title, chapterList );
                }

                chapterList.add( chapter );
            }
        }
    }
}

/**
 * Removes a matched chapter from the title index by its current title. Every level is scanned, and
 * emptied lists and levels are pruned, the level map through its iterator so removal during
 * iteration is allowed. Must run before the chapter is renamed, otherwise the lookup key no longer
 * matches.
 */
private void removeFromTitleIndex( RequirementChapter chapter )
{
    Iterator<Map<String, List<RequirementChapter>>> levels = level2title2ChapterList.values().iterator();
    while( levels.hasNext() )
    {
        Map<String, List<RequirementChapter>> title2ChapterList = levels.next();
        List<RequirementChapter> chapterList = title2ChapterList.get( chapter.getTitle() );
        if( chapterList != null && chapterList.remove( chapter ) && chapterList.isEmpty() )
        {
            title2ChapterList.remove( chapter.getTitle() );
            if( title2ChapterList.isEmpty() )
            {
                levels.remove();
            }
        }
    }
}

/**
 * Finishes the import: deletes what remains unmatched, releases a held lock and resets the
 * requirement counter so the linked-requirement pass starts at the first requirement. The unlock
 * runs whenever the document is locked, and a missing right there is ignored.
 */
@Override
public void endElement( int fileLineNumber )
{
    if( currentChapter == null )
    {
        BugException exception = new BugException( "To many endChaper calls. (currentChapter==NULL)" );
        logger.error( null, exception );
        throw exception;
    }

    if( !importProperties.contains( ImportProperties.KEEP_ELEMENTS_MISSING_IN_IMPORT_FILE) )
    {
        //delete unused elements.
        for( DocumentPart part : new LinkedList<DocumentPart>( unUsedElements.values() ) )
        {
            // The loop walks a copy because deletion changes the map; a part already removed as
            // the child of an earlier deleted chapter is skipped here.
            if( unUsedElements.containsValue( part ) )
                deleteEntryRekursive( part );
        }
    }

    if(requirementDocument.isLocked())
    {
        try
        {
            requirementDocument.unlock();
        }
        catch( MissingRightException e )
        {
            //ignored: no action is required.
        }
    }
    
    requirementCounter = 0;
}

/**
 * Removes also all childs.
 */
private void deleteEntryRekursive( DocumentPart docPart )
{
    // Deletes depth first, children before their parent; each deleted part leaves unUsedElements
    // and its id is recorded as changed.
    List<? extends DocumentPart> childs = docPart.getChilds();
    if( childs != null )
    {
        for( DocumentPart child : childs )
            deleteEntryRekursive( child );
    }
    // values().remove drops a single mapping that holds this part.
    unUsedElements.values().remove( docPart );
    modifiedDocumenPartIds.add( docPart.getDocumentId() );
    docPart.delete();
}

/**
 * Opens the file's chapter and makes it current until endChapter. Matching order: an existing
 * chapter with chapterId; else, with no id, the first indexed chapter of the same title at the
 * current level; else a new chapter. A null name is treated as the empty title. Returns the
 * chapter now current.
 */
public RequirementChapter beginChapter( int fileLineNumber, Integer chapterId, String chapterName )
{
    boolean changesFound = false;

    if( chapterName == null )
    {
        chapterName = "";
    }

    int chapterLevel = chapterPosition.size();

    // Whatever part holds this id is claimed even if it is not a chapter; its second key is
    // removed here, either the id itself or, when it was stored under a string id, that string id.
    DocumentPart part = unUsedElements2IntId.remove( chapterId );

    if(part != null)
    {
        if( unUsedElements.containsKey( chapterId ) )
        {
            unUsedElements.remove( chapterId );
        }
        else
        {
            Requirement r = (Requirement) part;
            unUsedElements.remove( r.getRequirementStringId() );
        }
    }

    // The chapter leaves the title index before updateChapterIfRequired may rename it.
    if( part instanceof RequirementChapter )
    {
        RequirementChapter chapter = (RequirementChapter) part;
        removeFromTitleIndex( chapter );
        changesFound = updateChapterIfRequired( chapter, chapterName, fileLineNumber );
    }
    else if( chapterId == null && level2title2ChapterList.containsKey( chapterLevel ) && level2title2ChapterList.get( chapterLevel ).containsKey( chapterName ) )
    {
        //same title at this level, no id - try finding the chapter by title
        if( part != null ) {
            part.delete();
        }
        // Chapters with equal titles at one level are used in document order, so the n-th chapter
        // without id titled "Scope" at level 2 reuses the n-th existing chapter of that title and
        // level.
        List<RequirementChapter> chaptersWithNameAtLevel = level2title2ChapterList.get( chapterLevel ).get( chapterName );
        RequirementChapter chapter = chaptersWithNameAtLevel.remove( 0 );
        if( chaptersWithNameAtLevel.isEmpty() )
        {
            level2title2ChapterList.get( chapterLevel ).remove( chapterName );

            if( level2title2ChapterList.get( chapterLevel ).isEmpty() )
            {
                level2title2ChapterList.remove( chapterLevel );
            }
        }
        // Removed from both maps by document id so endElement keeps it.
        unUsedElements.remove( chapter.getDocumentId() );
        unUsedElements2IntId.remove( chapter.getDocumentId() );
        changesFound = updateChapterIfRequired( chapter, chapterName, fileLineNumber );
    }
    else
    {
        // A part with this id that is not a chapter is deleted, freeing the id for the new
        // chapter; e.g. file chapter 42 over an existing info text 42 replaces the text.
        if( part != null ) {
            part.delete();
        }
        // The new chapter becomes current before it is positioned, so
        // checkPositionInParrentChapterAndMoveIfRequired skips the move and only fixes its
        // position within its parent.
        currentChapter = currentChapter.createDocumentChapter();

        if( chapterId == null )
        {
            // Generated ids count up from 1000000 to the first unused one: with 1000000 and
            // 1000001 taken, the chapter gets 1000002.
            int newId = 1000000;

            Set<Integer> partIds = requirementDocument.getDocumentPartIds();
            while( partIds.contains( newId ) )
                ++newId;

            chapterId = newId;
        }


        try
        {
            // A duplicate id is reported to the message support and the log, then rethrown as a
            // RuntimeException, aborting the import.
            currentChapter.setDocumentId( chapterId );
        }
        catch( DuplicateIdException e )
        {
            String message = "beginChapter - Duplicate Id found: " + chapterId + ": " + e; 
            messageSupport.handleError( fileName, message, fileLineNumber );
            logger.error( message + LogMessages.getFileLineParamMessage( fileName, fileLineNumber ) );
            RuntimeException exception = new RuntimeException( e );
            logger.error( null, exception );

            throw exception;
        }

        currentChapter.setTitle( chapterName );

        checkPositionInParrentChapterAndMoveIfRequired( currentChapter, true, fileLineNumber );
        changesFound = true;
    }

    // When a chapter was found by title, chapterId is still null, so the id of the now current
    // chapter is recorded.
    if( changesFound )
    {
        if( chapterId != null )
        {
            modifiedDocumenPartIds.add( chapterId );
        }
        else
        {
            modifiedDocumenPartIds.add( currentChapter.getDocumentId() );
        }
    }

    // Counts this chapter as one slot in the enclosing level and opens a new level at 0. Example:
    // after two requirements at top level the stack is [2]; the chapter is placed at position 2
    // and the stack becomes [3, 0].
    chapterPosition.push( chapterPosition.pop() + 1 );
    chapterPosition.push( 0 );

    return currentChapter;
}

/**
 * Renames the chapter when the title differs and positions it while currentChapter is still the
 * enclosing chapter, so a misplaced chapter is moved there; then makes it current. Returns only
 * whether the title changed, since a pure move is recorded inside the position check.
 */
private boolean updateChapterIfRequired( RequirementChapter chapter, String chapterName, int fileLineNumber )
{
    boolean changesFound = false;
    if( !NullSafeHelper.areEqual( chapter.getTitle(), chapterName ) )
    {
        chapter.setTitle( chapterName );
        changesFound = true;
    }

    checkPositionInParrentChapterAndMoveIfRequired( chapter, changesFound, fileLineNumber );
    currentChapter = chapter;
    return changesFound;
}

/**
 * Moves the part under currentChapter unless it is already there or is currentChapter itself, then
 * to the position on top of the stack. changesFound is a local copy: setting it does not reach the
 * caller and only keeps this call from recording an id the caller records anyway, or recording it
 * twice. A rejected move is reported as an error and the position step still runs.
 */
private void checkPositionInParrentChapterAndMoveIfRequired( DocumentPart docPart, Boolean changesFound, int fileLineNumber )
{
    //check current parent chapter.
    if( ( currentChapter != docPart.getParent() ) )
    {
        if( currentChapter != docPart )
        {
            try
            {
                docPart.moveTo( currentChapter );
                if( !changesFound )
                {
                    modifiedDocumenPartIds.add( docPart.getDocumentId() );
                }
                changesFound = true;
            }
            catch( IllegalMoveException e )
            {
                String message = ERROR_MOVING_ELEMENT + e.getMessage();
                messageSupport.handleError( fileName, message, fileLineNumber );
                logger.error( message + LogMessages.getFileLineParamMessage( fileName, fileLineNumber ) );
            }
        }
    }

    // Positions count each chapter, info and requirement at the level, in file order.
    if( docPart.getPositionInParentChapter() !=  chapterPosition.peek().intValue() )
    {
        docPart.moveToPositionInParentChapter( chapterPosition.peek().intValue() );
        if( !changesFound )
        {
            modifiedDocumenPartIds.add( docPart.getDocumentId() );
        }
        changesFound = true;
    }
}

/**
 * Closes the current chapter: drops its position level and makes its parent current, returning the
 * closed chapter. The null check is the only guard; an empty position stack makes pop throw
 * EmptyStackException.
 */
public RequirementChapter endChapter()
{
    if( currentChapter == null )
    {
        BugException exception = new BugException( "To many endChaper calls. (currentChapter==NULL)" );
        logger.error( null, exception );
        throw exception;
    }

    RequirementChapter oldChapter = currentChapter;
    chapterPosition.pop();
    currentChapter = currentChapter.getParent();
    return oldChapter;
}

/**
 * Adds or updates a formatted info text at the current position. A part with this id is reused
 * only when it is a formatted text but not a requirement; any other part with the id is deleted
 * and a new text is created in the current chapter. Unlike chapters, there is no fallback match by
 * title or content.
 */
public FormatedDocumentText addInfo( Integer id, String text, int fileLineNumber )
{
    boolean changesFound = false;

    DocumentPart part = unUsedElements2IntId.remove( id );

    if(part != null)
    {
        if( unUsedElements.containsKey( id ) )
        {
            unUsedElements.remove( id );
        }
        else
        {
            Requirement r = (Requirement) part;
            unUsedElements.remove( r.getRequirementStringId() );
        }
    }

    FormatedDocumentText documentText;
    // Requirement is a FormatedDocumentText as well, as addImages receives one, so requirements
    // are excluded here.
    if( part instanceof FormatedDocumentText && !( part instanceof Requirement ) )
    {
        documentText = (FormatedDocumentText) part;

        unUsedElements2IntId.remove( id );

        if( !NullSafeHelper.areEqual( documentText.getText(), text ) )
        {
            documentText.setText( text );
            changesFound = true;
        }

        checkPositionInParrentChapterAndMoveIfRequired( documentText, changesFound, fileLineNumber );
    }
    else
    {
        if( part != null ) {
            part.delete();
        }
        documentText = currentChapter.createFormatedDocumentText();

        if( id == null )
        {
            // Same scheme as chapters: the first free id from 1000000 upward.
            int newId = 1000000;

            Set<Integer> partIds = requirementDocument.getDocumentPartIds();
            while( partIds.contains( newId ) )
                ++newId;

            id = newId;
        }


        try
        {
            documentText.setDocumentId( id );
        }
        catch( DuplicateIdException e )
        {
            // The duplicate goes to handleWarning, yet the import is still aborted with a
            // RuntimeException.
            String message = "addInfo - Duplicate Id found: " + e;
            messageSupport.handleWarning( fileName, message, fileLineNumber );
            logger.error( message + LogMessages.getFileLineParamMessage( fileName, fileLineNumber ) );
            RuntimeException exception = new RuntimeException( e );
            logger.error( null, exception );
            throw exception;
        }

        documentText.setText( text );

        changesFound = true;
        checkPositionInParrentChapterAndMoveIfRequired( documentText, changesFound, fileLineNumber );
    }


    if( changesFound )
    {
        if( id != null )
        {
            modifiedDocumenPartIds.add( id );
        }
        else
        {
            modifiedDocumenPartIds.add( documentText.getDocumentId() );
        }
    }

    // An info text takes one slot at the current level but opens no level.
    chapterPosition.push( chapterPosition.pop() + 1 );

    return documentText;

}

/**
 * Adds or updates a requirement at the current position. Matching tries the string id, then rqmtId
 * as an unUsedElements key, then rqmtId as a document id, removing the part from both maps.
 * Without either id, the requirement is paired with the existing requirement at index
 * requirementCounter of getRequirementIds. Each non-null field that differs is written; null
 * fields keep the stored value.
 */
public Requirement addRequirement( Integer rqmtId, String rqmtStringId, Integer version, String shortDescription, String requirementText, String priority, Map<String, byte[]> images, int fileLineNumber )
{
    boolean changesFound = false;

    Requirement rqmt = null;

    DocumentPart part = null;
    if( rqmtId != null || rqmtStringId != null )
    {
        part = unUsedElements.remove( rqmtStringId );
        if( part == null )
        {
            part = unUsedElements.remove( rqmtId );
        }
        // Not found in unUsedElements: fall back to the integer map and drop the part's string-id
        // key too.
        if( part == null )
        {
            part = unUsedElements2IntId.remove( rqmtId );
            if( part != null )
            {
                unUsedElements.remove( ( (Requirement) part).getRequirementStringId() );
            }
        }
        else
        {
            // Found in unUsedElements: drop the same part from the integer map by its document id.
            unUsedElements2IntId.remove( part.getDocumentId() );
        }
    }

    if( part == null )
    {
        // No Id set or, Id set and requirement with this id was not found
        if( rqmtId == null && rqmtStringId == null )
        {
            // The counter counts each requirement added so far, with or without ids, so the third
            // requirement in the file (counter 2) is compared with the third id of
            // getRequirementIds. When the document has fewer requirements, a new one is created.
            List<Integer> existingRequirements = requirementDocument.getRequirementIds();
            if( requirementCounter < existingRequirements.size() )
            {
                //if there are still requirements in the requirement document, load them in order to compare with the requirements of the imported file
                int id = existingRequirements.get( requirementCounter ).intValue();
                rqmt = requirementDocument.getRequirement( id );
                // Claimed in both maps so endElement does not delete it.
                DocumentPart removed = unUsedElements2IntId.remove( id );
                if( removed != null )
                {
                    if( unUsedElements.containsKey( id ) )
                    {
                        unUsedElements.remove( id );
                    }
                    else
                    {
                        unUsedElements.remove( rqmt.getRequirementStringId() );
                    }
                }
            }
        }
    }
    else if( part instanceof Requirement )
    {
        rqmt = (Requirement) part;
    }
    else
    {
        // A non-requirement part with this id is deleted and rqmt stays null, so a new requirement
        // is created below.
        part.delete();
    }


    // Generation starts at the last requirement id, or 1 when there is none, and steps past every
    // used document part id: requirement ids [3, 5] with part ids {3, 5, 6} give 7. The value is
    // applied only when a new requirement is created.
    if( rqmtId == null )
    {
        int newId = 1;
        Set<Integer> partIds = requirementDocument.getDocumentPartIds();
        List<Integer> requirementIds = requirementDocument.getRequirementIds();
        Integer last = ListHelper.last( requirementIds );
        if( last == null )
        {
            last = 1;
        }
        newId = last.intValue();
        while( partIds.contains( newId ) )
        {
            ++newId;
        }
        rqmtId = newId;
    }

    // Created in the current chapter; rqmtId is set by now, either from the file or generated
    // above.
    if( rqmt == null )
    {
        // No Id set or, Id set and requirement with this id was not found

        rqmt = currentChapter.createRequirement();
        changesFound = true;
        if( rqmtId != null )
        {
            try
            {
                rqmt.setRequirementId( rqmtId );
                changesFound = true;
            }
            catch( DuplicateIdException e )
            {
                String message = SRC_ADD_REQUIREMENT + DUPLICATE_REQUIREMENT_ID_FOUND + rqmtId + ": " + e;
                messageSupport.handleError( fileName, message, fileLineNumber );
                logger.error( message + LogMessages.getFileLineParamMessage( fileName, fileLineNumber ) );

                RuntimeException exception = new RuntimeException( e );
                logger.error( null, exception );

                throw exception;
            }
        }
    }

    // A null argument here and below keeps the stored value; a duplicate string id is reported and
    // then aborts the import.
    if( rqmtStringId != null && !NullSafeHelper.areEqual( rqmt.getRequirementStringId(), rqmtStringId ) )
    {
        try
        {
            rqmt.setRequirementStringId( rqmtStringId );
            changesFound = true;
        }
        catch( DuplicateStringIdException e )
        {
            String message = SRC_ADD_REQUIREMENT + DUPLICATE_REQUIREMENT_ID_FOUND + rqmtStringId + ": " + e;
            messageSupport.handleError( fileName, message, fileLineNumber );
            logger.error( message + LogMessages.getFileLineParamMessage( fileName, fileLineNumber ) );

            RuntimeException exception = new RuntimeException( e );
            logger.error( null, exception );

            throw exception;
        }
    }


    if( version != null && !version.equals( rqmt.getRequirementIssue() ) )
    {
        rqmt.setRequirementIssue( version );
        changesFound = true;
    }

    if( shortDescription != null && !NullSafeHelper.areEqual( rqmt.getShortDescription(), shortDescription ) )
    {
        rqmt.setShortDescription( shortDescription );
        changesFound = true;
    }

    if( requirementText != null && !NullSafeHelper.areEqual( rqmt.getText(), requirementText ) )
    {
        rqmt.setText( requirementText );
        changesFound = true;
    }

    // The string is converted before comparing, so a value that converts to the stored priority
    // causes no change.
    if( priority != null && !Priority.convert( priority ).equals(rqmt.getPriority()))
    {
        rqmt.setPriority( Priority.convert( priority ) );
        changesFound = true;
    }

    // Added or removed images count as a change of the requirement.
    changesFound |= addImages( images, rqmt );

    // Positions the requirement under the current chapter; its id is recorded once, either here or
    // inside the position check.
    checkPositionInParrentChapterAndMoveIfRequired( rqmt, changesFound, fileLineNumber );

    if( changesFound )
    {
        modifiedDocumenPartIds.add( rqmt.getDocumentId() );
    }

    // requirementCounter advances for each requirement, matched or not, keeping the positional
    // pairing in file order.
    chapterPosition.push( chapterPosition.pop() + 1 );
    requirementCounter++;

    return rqmt;
}

/**
 * Adds the given images into the given {@link FormatedDocumentText object}. If an already imported image is already added to the
 * given fdt, the image will not be imported again! Images of the fdt which are not among the given images are removed.
 * @param images All images assigned to the current {@link FormatedDocumentText object}. Can be null.
 * @param fdt The object to where the images should be added.
 * @return true if images were added or removed, false otherwise.
 */
private boolean addImages( Map<String, byte[]> images, FormatedDocumentText fdt )
{
    // Both sides empty: nothing to do. A null map with existing images also changes nothing, while
    // an empty map removes every existing image.
    if( ( images == null || images.isEmpty() ) && ( fdt.getImageNames() == null || fdt.getImageNames().isEmpty() ) )
    {
        return false;
    }

    boolean changes = false;
    if( images != null )
    {
        // Copied so matched entries can be removed without touching the caller's map.
        Map<String, byte[]> map = new HashMap<String, byte[]>( images );

        List<String> imageNames = fdt.getImageNames();
        for( String name : imageNames )
        {
            String newImageName = null;
            // Images are matched by content, not by name: an existing image whose bytes equal an
            // incoming entry is kept under its old name and that entry is dropped. Example:
            // existing "a.png" with bytes X and incoming {"b.png": X, "c.png": Y} keep "a.png",
            // add "c.png" and return true.
            byte[] oldImage = fdt.loadImage( name );

            for( Map.Entry<String, byte[]> entry : map.entrySet() )
            {
                if( Arrays.equals( oldImage, entry.getValue() ) )
                {
                    newImageName = entry.getKey();
                    break;
                }
            }

            if( newImageName != null )
            {
                map.remove( newImageName );
            }
            else
            {
                fdt.removeImage( name );
                changes = true;
            }
        }

        // Leftover entries have no byte-equal stored image and are added under their incoming
        // names; a name clash surfaces as a BugException.
        for( Map.Entry<String, byte[]> imageEntry : map.entrySet() )
        {
            try
            {
                fdt.addImage( imageEntry.getKey(), imageEntry.getValue() );
                changes = true;
            }
            catch( NotUniqueException e )
            {
                BugException exception = new BugException( "Bug during image processing.", e );
                logger.error( null, exception );
                throw exception;
            }
        }
    }

    return changes;
}

@Override
public List<Integer> getChangedIDs()
{
    // Hands out the live list, not a copy; it is null until beginElement has run.
    return modifiedDocumenPartIds;
}

/**
 * Disabling adds a filter for all events on the event service; enabling removes that filter.
 */
@Override
public void setEventsEnables( boolean enabled )
{
    if( enabled )
    {
        eventService.removeFilter( EventFilters.ALL_EVENTS );
    }
    else
        {
            eventService.addFilter( EventFilters.ALL_EVENTS );
        }
}

@Override
public Project getProject()
{
    return project;
}

/**
 * The given list is copied into the handler's own list, so later changes to the caller's list have
 * no effect.
 */
@Override
public void setProperties( List<ImportProperties> importProperties )
{
    this.importProperties.clear();
    this.importProperties.addAll( importProperties );
}

/**
 * Syncs a part's attributes with the imported ones; the part and the provider must be the same
 * object. A new name creates an attribute with type, description, value and flags. An existing
 * name of the same type gets the new description and flags but keeps its value; one of a different
 * type is left as is.
 */
protected void addAttributes( final DocumentPart documentPart, final AttributeProvider provider, List<AttributeElement> attributesList )
{
    if( documentPart != provider )
    {
        throw new IllegalArgumentException( "The given documentPart should be the same as the given attribute provider!" );
    }

    Map<String, Attribute> existingAttributesMap = new HashMap<String, Attribute>();
    for( Attribute attr : provider.getAttributeList() )
    {
        existingAttributesMap.put( attr.getName(), attr );
    }

    for( AttributeElement attr : attributesList )
    {
        Attribute existingAttribute = existingAttributesMap.get( attr.getName() );
        if( existingAttribute == null )
        {
            Attribute newAttribute = provider.createAttribute( attr.getType(), attr.getName() );
            newAttribute.setDescription( attr.getDescription() );
            newAttribute.setValue( attr.getValue() );
            // Clears whatever flags createAttribute set, so only the imported flags remain.
            newAttribute.removeFlags( newAttribute.getFlags() );
            newAttribute.addFlags( attr.getFlags() );
        }
        else if( existingAttribute.getType() == attr.getType() )
            {//if the attribute already exists, but we do have another type, we won't change it!
                existingAttribute.setDescription( attr.getDescription() );
                existingAttribute.removeFlags( existingAttribute.getFlags() );
                existingAttribute.addFlags( attr.getFlags() );
            }

        // Dropped from the map even when the types differ, so a mismatched attribute is kept
        // rather than removed below.
        existingAttributesMap.remove( attr.getName() );
    }

    /*
     * The remaining old attributes are removed, unless an attribute definition with their name
     * is still available or they are the evaluation, suspicious calculation or content type attributes.
     */

    RequirementDocumentService requirementDocumentService = serviceLookup.requireService( RequirementDocumentService.class );
    // Example: existing A and B, imported A, no definition for B: A is updated and B is removed.
    AttributeDefinitionProvider attributeDefinitionProvider = requirementDocumentService.getAttributeDefinitionProvider( project );
    for( String attrName : existingAttributesMap.keySet() )
    {
        if( attributeDefinitionProvider.getAttributeDefinition( attrName ) == null
                && !NullSafeHelper.areEqual( RequirementDocumentAttributes.ENABLE_EVALUATION, attrName )
                && !NullSafeHelper.areEqual( RequirementDocumentAttributes.ENABLE_SUSPICIOUS_CALCULATION, attrName )
                && !NullSafeHelper.areEqual( DocumentAttributes.CONTENT_TYPE, attrName ) )
        {
            provider.removeAttribute( attrName );
        }
    }
}

/**
 * Links the current document to each named document of the project. Titles are trimmed when
 * indexed but looked up as given, and of two documents with the same trimmed title only the later
 * one stays in the map. A missing title produces a warning and is skipped.
 */
protected void addLinkedRequirementDocuments( List<String> linkedRequirementDocuments, int lineNumber )
{
    RequirementDocumentService requirementDocumentService = serviceLookup.requireService( RequirementDocumentService.class );
    List<? extends RequirementDocument> requirementDocuments = requirementDocumentService.getRequirementDocuments( getProject() );
    Map<String, RequirementDocument> documentsMap = new HashMap<String, RequirementDocument>();
    for( RequirementDocument document : requirementDocuments )
    {
        documentsMap.put( document.getTitle().trim(), document );
    }

    for( String documentTitle : linkedRequirementDocuments )
    {
        RequirementDocument document2Link = documentsMap.get( documentTitle );
        if( document2Link == null )
        {
            String message = "The requirement document '" + documentTitle + "' won't be linked because it is not available!";
            messageSupport.handleWarning( fileName, message, lineNumber );
            continue;
        }

        linkDocumentIfNotLinked( requirementDocument, document2Link );
    }
}

/**
 * Rebuilds the requirement links of one requirement from the imported elements. Documents are
 * found by trimmed title and linked to the current document. The linked requirement is found by
 * integer id when given, else by string id. Links present before but absent from the import are
 * removed at the end. Missing documents or requirements give warnings; missing rights become
 * BugExceptions.
 */
protected void addLinkedRequirements( Requirement requirement, List<LinkedRequirementElement> linkedRequirementsElements )
{

    RequirementDocumentService requirementDocumentService = serviceLookup.requireService( RequirementDocumentService.class );
    List<? extends RequirementDocument> requirementDocuments = requirementDocumentService.getRequirementDocuments( getProject() );
    Map<String, RequirementDocument> documentsMap = new HashMap<String, RequirementDocument>();
    for( RequirementDocument document : requirementDocuments )
    {
        documentsMap.put( document.getTitle().trim(), document );
    }

    // Current links keyed by requirement id; entries still here after the loop are unlinked.
    List<Requirement> linkedRequirements = requirement.getLinkedRequirements();
    Map<Integer, Requirement> linkedRequirementsMap = new HashMap<Integer, Requirement>();
    for( Requirement linkedRequirement : linkedRequirements )
    {
        linkedRequirementsMap.put( linkedRequirement.getRequirementId(), linkedRequirement );
    }


    for( LinkedRequirementElement linkedRequirementElement : linkedRequirementsElements )
    {
        String documentName = linkedRequirementElement.getDocumentName();
        RequirementDocument referencedDocument = documentsMap.get( documentName );
        if( referencedDocument == null )
        {
            String message = "The requirement with the id '" + linkedRequirementElement.getStringId() + "' won't be linked "
                    + "because the document where it should be defined at (" + documentName + ") is not available!";
            messageSupport.handleWarning( fileName, message, null );
            continue;
        }

        linkDocumentIfNotLinked( requirementDocument, referencedDocument);

        Requirement linkedRequirement = null;
        if( linkedRequirementElement.getRequirementId() != null )
        {
            linkedRequirement = referencedDocument.getRequirement( linkedRequirementElement.getRequirementId() );
        }
        else
        {
            linkedRequirement = referencedDocument.getRequirement( linkedRequirementElement.getRequirementStringId() );
        }

        if( linkedRequirement == null )
        {
            String message = "The requirement with the id '" + linkedRequirementElement.getStringId() + "' won't be linked "
                    + "because it was not found at the document '" + linkedRequirementElement.getDocumentName() + "'!";
            messageSupport.handleWarning( fileName, message, null );
            continue;
        }

        Requirement linkedRequirementVersion = linkedRequirement;
        boolean foundVersion = false;
        // Walks back through previous versions until major and minor (when given) match. If none matches,
        // linkedRequirementVersion ends as null, and the latest version is linked with a warning.
        // With no version given, the latest is used.
        while( foundVersion == false && linkedRequirementVersion != null )
        {
            if( linkedRequirementElement.getMajor() != null )
            {//if we have defined a special version, try to load the version
                if( linkedRequirementVersion.getVersionNumber().getMajorNumber() != linkedRequirementElement.getMajor() )
                {
                    linkedRequirementVersion = linkedRequirementVersion.getPreviousVersion();
                    continue;
                }
                if( linkedRequirementElement.getMinor() != null && linkedRequirementVersion.getVersionNumber().getMinorNumber() != linkedRequirementElement.getMinor() )
                {
                    linkedRequirementVersion = linkedRequirementVersion.getPreviousVersion();
                    continue;
                }

                foundVersion = true;
            }
            else
            {//if no version is defined, use the latest version
                foundVersion = true;
            }
        }

        // An existing link to this requirement is removed first, so the link made below points at
        // the selected version.
        if( requirement.isLinked( linkedRequirement ) )
        {
            try
            {
                requirement.unlink( linkedRequirement );
            }
            catch( MissingRightException e )
            {
                String msg = "Missing requirement document manager rights.";
                messageSupport.handleError( fileName, msg, null );
                throw new BugException( msg, e );
            }
        }
        // Marks this link as present in the import, keeping it out of the final unlink.
        linkedRequirementsMap.remove( linkedRequirement.getRequirementId() );

        if( linkedRequirementVersion == null )
        {
            //we haven't found the right version of that id - so use the current one and print a user warning.
            String message = "The version " + linkedRequirementElement.getMajor() + "." + linkedRequirementElement.getMinor()
                    + " of the requirement with the id '" + linkedRequirementElement.getStringId() + "' was not found. "
                    + "Instead, the latest version of this requirement will be linked!";
            messageSupport.handleWarning( fileName, message, null );
            try
            {
                requirement.link( linkedRequirement );
            }
            catch( MissingRightException e )
            {
                String msg = "Missing requirement document manager rights.";
                messageSupport.handleError( fileName, msg, null );
                throw new BugException( msg, e );
            }
        }
        else
        {
            try
            {
                requirement.link( linkedRequirementVersion );
            }
            catch( MissingRightException e )
            {
                String msg = "Missing requirement document manager rights.";
                messageSupport.handleError( fileName, msg, null );
                throw new BugException( msg, e );
            }
        }
    }


    try
    {
        //remove all the still remaining linked requirements (which were not re-imported - so they have been deleted!)
        for( Requirement linkedRequirement : linkedRequirementsMap.values() )
        {
            requirement.unlink( linkedRequirement );
        }
    }
    catch( MissingRightException e )
    {
        String msg = "Missing requirement document manager rights.";
        messageSupport.handleError( fileName, msg, null );
        throw new BugException( msg, e );
    }
}

/**
 * Links the given linkedDocument with the given document, if they are not already linked and if the document
 * titles of both are unequal!
 * @param document The document to be linked.
 * @param linkedDocument The document to link with.
 */
private void linkDocumentIfNotLinked( RequirementDocument document, RequirementDocument linkedDocument )
{
    // Skips documents already linked and any document with the same title, which keeps a document
    // from being linked to itself.
    if( !document.isLinked(linkedDocument) && !document.getTitle().equals( linkedDocument.getTitle() ))
    {
        try
        {
            document.linkDocument( linkedDocument );
        }
        catch( MissingRightException e )
        {
            String msg = "Missing requirement document manager rights.";
            messageSupport.handleError( fileName, msg, null );
            throw new BugException( msg, e );
        }
    }
}

/**
 * Second-pass helper: each call returns the requirement at index requirementCounter of
 * getRequirementIds and advances the counter, so call n pairs with the n-th id. More calls than
 * requirements raise a BugException. endElement or finishImport4LinkedRequirements must reset the
 * counter before a pass.
 */
public Requirement getCurrentRequirementFromImportFile()
{
    List<Integer> existingRequirements = requirementDocument.getRequirementIds();
    if( requirementCounter < existingRequirements.size() )
    {
        //if there are still requirements in the requirement document, load them in order to compare with the requirements of the imported file
        int id = existingRequirements.get( requirementCounter ).intValue();
        Requirement rqmt = requirementDocument.getRequirement( id );
        requirementCounter++;
        return rqmt;
    }

    throw new BugException( "Error while retrieving current requirement for processing linked requirements!" );
}

/**
 * Resets the counter so another pass with getCurrentRequirementFromImportFile starts at the first
 * requirement.
 */
protected void finishImport4LinkedRequirements()
{
    requirementCounter = 0;
}

/**
 * Reports the warning against this handler's file name.
 */
protected void handleWarning( String message, int lineNumber )
{
    messageSupport.handleWarning( fileName, message, lineNumber );
}

}
