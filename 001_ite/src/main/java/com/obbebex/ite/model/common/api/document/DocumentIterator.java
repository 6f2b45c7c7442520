package com.obbebex.ite.model.common.api.document;

import java.util.Iterator;

/**
 * This iterator iterates over a complete document. Returned objects are
 * {@link DocumentPart}s, e.g. {@link DocumentChapter}s.
 * <p>
 * Additionally, the following methods provide some more information
 * <ul>
 *   <li>{@link #getPositionInDocument()}: gives the current document position</li>
 *   <li>{@link #getNextChapterLevel()}: gives the chapter level of the next
 *           element</li>
 * </ul>
 * </p>
 */
public interface DocumentIterator extends Iterator<DocumentPart> {

    /**
     * This method returns the depth of the chapter of the next
     * {@link DocumentPart}
     *
     * @return the level of the next part
     */
    public int getNextChapterLevel();

    /**
     * This method returns the position in the document of the current
     * {@link DocumentPart}
     *
     * @return the position in document
     */
    public int getPositionInDocument();

}
