/*
 * Event value for a deleted object; the one reference set in the constructor is both the event's
 * source and the deleted object.
 */
package com.obbebex.ite.model.event.impl;

import com.obbebex.ite.model.common.api.event.ObjectDeletedEvent;

/**
 * Implementation of {@link ObjectDeletedEvent}.
 */
public class ObjectDeletedEventImpl implements ObjectDeletedEvent {
    private final Object deletedSource;

    /**
     * Constructor.
     * 
     * @param deletedSource
     *            object that was deleted
     */
    public ObjectDeletedEventImpl(Object deletedSource) {
        super();
        this.deletedSource = deletedSource;
    }

    @Override
    public Object getSource() {
        return deletedSource;
    }

    /**
     * Returns the same reference as getSource.
     */
    @Override
    public Object getDeletedObject() {
        return deletedSource;
    }

}
