/*
 * Event value for a newly created object; the one reference set in the constructor is both the
 * event's source and the created object.
 */
package com.obbebex.ite.model.event.impl;

import com.obbebex.ite.model.common.api.event.ObjectCreatedEvent;

/**
 * Implementation of {@link ObjectCreatedEvent}.
 */
public class ObjectCreatedEventImpl implements ObjectCreatedEvent {
    private final Object createdSource;

    /**
     * Constructor.
     * 
     * @param createdSource
     *            object that was created
     */
    public ObjectCreatedEventImpl(Object createdSource) {
        super();
        this.createdSource = createdSource;
    }

    @Override
    public Object getSource() {
        return createdSource;
    }

    /**
     * Returns the same reference as getSource.
     */
    @Override
    public Object getCreatedObject() {
        return createdSource;
    }

}
