package com.obbebex.ite.model.common.api.document;

import com.obbebex.ite.model.common.api.event.IteEvent;

/**
 * This event is used to inform some listener about changes in the Document
 * structure.
 */
public interface DocumentStructureEvent extends IteEvent {

    /**
     * @return The type of the change.
     */
    public Type getType();

    /**
     * @return The current DocumentPart.
     */
    public DocumentPart getDocumentPart();

    /**
     * @return The old location DocumentChapter.
     */
    public DocumentChapter getOldDocumentChapter();

    /**
     * @return The new location DocumentChapter.
     */
    public DocumentChapter getNewDocumentChapter();

    public Document getSource();

    /**
     * Only MOVE changes the chapter. For REORDER the part stays inside its current chapter.
     */
    public static enum Type {
        /**
         * <code>DocumentPart</code> was moved to another <code>DocumentChapter</code>.
         */
        MOVE,
        /**
         * <code>DocumentPart</code> was added to the <code>Document</code>.
         */
        ADD,
        /**
         * <code>DocumentPart</code> was removed from the <code>Document</code>.
         */
        REMOVE,
        /**
         * <code>DocumentPart</code> was reordered inside its <code>DocumentChapter</code>.
         */
        REORDER
    }

}
