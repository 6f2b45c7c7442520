/*
 * Event value for an object that is to be deleted; the one reference set in the constructor serves
 * as both the event's source and the object to be deleted.
 */
package com.obbebex.ite.model.event.impl;

import com.obbebex.ite.model.common.api.event.ObjectPreDeleteEvent;

/**
 * Implementation of {@link ObjectPreDeleteEvent}.
 */
public class ObjectPreDeleteEventImpl implements ObjectPreDeleteEvent {
    private final Object toBeDeletedSource;

    /**
     * Constructor.
     * 
     * @param toBeDeletedSource
     *            object that will be deleted
     */
    public ObjectPreDeleteEventImpl(Object toBeDeletedSource) {
        super();
        this.toBeDeletedSource = toBeDeletedSource;
    }

    @Override
    public Object getSource() {
        return toBeDeletedSource;
    }

    /**
     * Returns the same reference as getSource.
     */
    @Override
    public Object getObjectToBeDeleted() {
        return toBeDeletedSource;
    }

}
