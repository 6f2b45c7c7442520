/*
 * Document is itself a DocumentChapter, and it adds versioning, locking and notes. Besides its own
 * title, description, alias and string metadata, it answers tree queries for any part it holds:
 * parent, children, path, position, chapter numbering and level. Local structure and content
 * changes are committed with a comment, optionally under locks. Commits report through a
 * ProgressCallback and a CommitConflictCallback, and refreshes from the server go through a
 * StructureChangesCallback.
 */
package com.obbebex.ite.model.common.api.document;

import com.obbebex.ite.common.util.progress.ProgressCallback;
import com.obbebex.ite.model.common.api.exception.MissingRightException;
import com.obbebex.ite.model.common.api.exception.UncommitedLinkTargetException;
import com.obbebex.ite.model.common.api.versioning.Lockable;
import com.obbebex.ite.model.common.api.versioning.Version;
import com.obbebex.ite.model.project.api.Project;
import com.obbebex.ite.note.api.NoteProvider;
import com.obbebex.ite.query.api.annotation.CriterionProperty;

import java.util.List;
import java.util.Map;
import java.util.Set;

public interface Document extends DocumentChapter, Version, Lockable,
        NoteProvider {

    /**
     * Returns a new {@link DocumentIterator} which begins at the first
     * {@link DocumentPart}
     *
     * @return a new Iterator
     */
    public DocumentIterator getDocumentIterator();

    /**
     * Returns a new {@link DocumentIterator} which starts at the
     * {@link DocumentPart} given via startPosition
     *
     * @param startPosition the start position
     * @return a new Iterator
     */
    public DocumentIterator getDocumentIterator(int startPosition);

    @CriterionProperty
    @Override
    public String getTitle();

    @Override
    public void setTitle(String title);

    public Map<String, String> getMetaData();

    public void putMetaData(String key, String value);

    public void removeMetaData(String key);

    /**
     * Returns the {@link Document} description
     *
     * @return the description
     */
    @CriterionProperty
    public String getDescription();

    public void setDescription(String description);

    public void moveTo(final DocumentChapter target) throws IllegalMoveException;

    public void moveToPositionInParentChapter(int position);

    /**
     * @return if the document has unsaved structure changes
     */
    public boolean hasDocumentStructureChanges();

    public boolean isOnlyImportingAllowed();

    public void setOnlyImportingAllowed(boolean onlyImportingAllowed);

    /**
     * @param documentId the document id we are looking for
     * @return the {@link DocumentPart} with the given id
     */
    public DocumentPart getDocumentPart(int documentId);

    /**
     * Holds the int ids that getDocumentPart looks up; per DocumentPart, each id is unique within
     * the document.
     */
    public Set<Integer> getDocumentPartIds();

    public void forceUpdateDocumentFromServer();

    public void refreshDocumentFromServer(
            StructureChangesCallback structureChangesManager);

    /**
     * These deprecated commit paths differ from the one below: the two-argument forms take neither
     * progress monitor nor conflict callback, and the five-argument form lacks the withLocks flag.
     */
    @Deprecated
    public void commitDocumentStructureChanges(String comment, boolean create)
            throws MissingRightException;

    @Deprecated
    public void commitAllDocumentChanges(String comment, boolean create)
            throws UncommitedLinkTargetException, MissingRightException;

    @Deprecated
    public void commitAllDocumentChanges(String comment, boolean create,
                                         ProgressCallback monitor, CommitConflictCallback conflictCallback)
            throws UncommitedLinkTargetException, MissingRightException;

    /**
     * Commits structure and content changes together. The CommitConflictCallback type offers
     * abortOnServerChanges, which returns true to abort when wanted and new positions or levels
     * differ.
     */
    public void commitAllDocumentChanges(String comment, boolean create, boolean withLocks,
                                         ProgressCallback monitor, CommitConflictCallback conflictCallback)
            throws UncommitedLinkTargetException, MissingRightException;

    /**
     * Takes the same arguments as the full commit, except withLocks, but covers only the listed
     * parts.
     */
    public void commitSomeDocumentChanges(List<DocumentPart> parts, String comment, boolean create,
                                          ProgressCallback monitor, CommitConflictCallback conflictCallback)
            throws UncommitedLinkTargetException, MissingRightException;

    public void delete();

    public Project getProject();

    public void resetDocumentIdCounter();

    @CriterionProperty
    public String getAlias();

    public void setAlias(String alias);

    /**
     * These part-taking queries mirror the no-argument ones on DocumentPart and DocumentChapter,
     * such as getParent(part) beside part.getParent(), but they are answered from the document's
     * side.
     */
    public DocumentChapter getParent(DocumentPart part);

    public List<? extends DocumentPart> getChildren(DocumentChapter in);

    public boolean hasChildren(DocumentChapter in);

    public List<? extends DocumentChapter> getParentPath(DocumentPart part);

    public int getPositionInDocument(DocumentPart part);

    public int getPositionInParentChapter(DocumentPart part);

    public String getChapter(DocumentChapter part);

    public List<Integer> getChapterNumbering(DocumentChapter part);

    public int getChapterLevel(DocumentChapter part);

    public List<? extends DocumentChapter> getSubChapter(DocumentChapter part);
}
