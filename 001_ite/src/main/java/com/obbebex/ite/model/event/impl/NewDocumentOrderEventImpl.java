/*
 * Event value for an object whose order in a document changed; the one stored object serves both
 * as the event's source and as the reordered part.
 */
package com.obbebex.ite.model.event.impl;

import com.obbebex.ite.model.common.api.event.NewDocumentOrderEvent;

/**
 * Implementation of {@link NewDocumentOrderEvent}.
 */
public class NewDocumentOrderEventImpl implements NewDocumentOrderEvent {
    private final Object reorderedSource;

    /**
     * Constructor.
     * 
     * @param reorderedSource
     *            object that was reordered
     */
    public NewDocumentOrderEventImpl(Object reorderedSource) {
        super();
        this.reorderedSource = reorderedSource;
    }

    @Override
    public Object getSource() {
        return reorderedSource;
    }

    /**
     * Returns the same reference as getSource.
     */
    @Override
    public Object getReorderedPart() {
        return reorderedSource;
    }

}
