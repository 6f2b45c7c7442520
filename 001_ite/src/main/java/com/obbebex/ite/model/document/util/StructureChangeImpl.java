/*
 * Immutable value object for one structure change between a local and a server chapter. The
 * constructor stores the five values as given, without checks, and the getters return them
 * unchanged. The chapter, part and order getters belong to the callback interface; the id is
 * reachable only through this class.
 */
package com.obbebex.ite.model.document.util;

import com.obbebex.ite.model.common.api.document.DocumentPart;
import com.obbebex.ite.model.common.api.document.StructureChangesCallback;

/**
 * Implementation of {@link StructureChangesCallback.StructureChange}.
 */
public class StructureChangeImpl implements StructureChangesCallback.StructureChange {

    private final DocumentPart part;
    private final String localChapter;
    private final String serverChapter;
    /**
     * Set by the caller and returned as stored; the class never derives it from the two chapter
     * strings.
     */
    private final boolean orderChange;
    private final long id;

    /**
     * Constructor.
     * 
     * @param id
     *            id of the change
     * @param part
     *            document part
     * @param localChapter
     *            local chapter
     * @param serverChapter
     *            remote chapter
     * @param orderChange
     *            flag for reorder
     */
    public StructureChangeImpl(long id, DocumentPart part, String localChapter, String serverChapter,
            boolean orderChange) {
        this.id = id;
        this.part = part;
        this.localChapter = localChapter;
        this.serverChapter = serverChapter;
        this.orderChange = orderChange;
    }

    public long getId() {
        return id;
    }

    @Override
    public String getLocalChapter() {
        return localChapter;
    }

    @Override
    public DocumentPart getPart() {
        return part;
    }

    @Override
    public String getServerChapter() {
        return serverChapter;
    }

    @Override
    public boolean isOrderChange() {
        return orderChange;
    }

}
