/*
 * Holds one change to a document's tree as an immutable event: the part that changed, its new and
 * old chapter, the document and the kind of change. All fields are set once in the constructor,
 * and getSource reports the document rather than the part.
 */
package com.obbebex.ite.model.event.impl;

import com.obbebex.ite.model.common.api.document.Document;
import com.obbebex.ite.model.common.api.document.DocumentChapter;
import com.obbebex.ite.model.common.api.document.DocumentPart;
import com.obbebex.ite.model.common.api.document.DocumentStructureEvent;

/**
 * Implementation of {@link DocumentStructureEvent}.
 */
public class DocumentStructureEventImpl implements DocumentStructureEvent {
    private final DocumentPart documentPart;
    private final DocumentChapter newChapter;
    /**
     * May be null, for example when a part is added.
     */
    private final DocumentChapter oldChapter;
    private final Document document;
    private final Type type;

    /**
     * Constructor.
     * 
     * @param documentPart
     *            changed part
     * @param newChapter
     *            new chapter
     * @param oldChapter
     *            old chapter
     * @param document
     *            document of event
     * @param type
     *            of document structure change event
     */
    public DocumentStructureEventImpl(DocumentPart documentPart, DocumentChapter newChapter,
            DocumentChapter oldChapter, Document document, Type type) {
        super();
        this.documentPart = documentPart;
        this.newChapter = newChapter;
        this.oldChapter = oldChapter;
        this.document = document;
        this.type = type;
    }

    @Override
    public Document getSource() {
        return document;
    }

    @Override
    public Type getType() {
        return type;
    }

    @Override
    public DocumentPart getDocumentPart() {
        return documentPart;
    }

    @Override
    public DocumentChapter getOldDocumentChapter() {
        return oldChapter;
    }

    @Override
    public DocumentChapter getNewDocumentChapter() {
        return newChapter;
    }

}
