package com.obbebex.ite.model.common.api.document;

import com.obbebex.ite.model.common.api.IteTreeItem;
import com.obbebex.ite.model.common.api.versioning.Version;

import java.util.List;

/**
 * Every part is both a tree item and versioned.
 */
public interface DocumentPart extends IteTreeItem, Version {

    public DocumentChapter getParent();

    public Document getDocument();

    public int getPositionInDocument();

    public List<? extends DocumentChapter> getParentPath();

    public void delete();

    public void moveTo(DocumentChapter target) throws IllegalMoveException;

    public int getPositionInParentChapter();

    /**
     * The position is counted within the parent chapter, like getPositionInParentChapter().
     */
    public void moveToPositionInParentChapter(int position);

    /**
     * Narrows the IteTreeItem children to DocumentPart.
     */
    @Override
    public List<? extends DocumentPart> getChilds();

    /**
     * Gets the id of this {@link DocumentPart}. This id is unique for the
     * {@link Document}.
     *
     * @return the {@link Document} specific id
     */
    public int getDocumentId();

    /**
     * Set a new unique document id. This will be validated against all other
     * {@link DocumentPart}s in this {@link Document}.
     *
     * @param documentId the new document id
     * @throws DuplicateIdException if another part already uses this id
     */
    public void setDocumentId(int documentId) throws DuplicateIdException;

}
