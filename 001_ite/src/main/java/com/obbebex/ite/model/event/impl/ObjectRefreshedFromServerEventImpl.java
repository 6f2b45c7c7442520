/*
 * Event value for an object refreshed from the server; the one reference set in the constructor
 * serves as both the event's source and the refreshed object.
 */
package com.obbebex.ite.model.event.impl;

import com.obbebex.ite.model.common.api.event.ObjectRefreshedFromServerEvent;

/**
 * Implementation of {@link ObjectRefreshedFromServerEvent}.
 */
public class ObjectRefreshedFromServerEventImpl implements ObjectRefreshedFromServerEvent {
    private final Object refreshedSource;

    /**
     * Constructor.
     * 
     * @param refreshedSource
     *            object that was refreshed
     */
    public ObjectRefreshedFromServerEventImpl(Object refreshedSource) {
        super();
        this.refreshedSource = refreshedSource;
    }

    @Override
    public Object getSource() {
        return refreshedSource;
    }

    /**
     * Returns the same reference as getSource.
     */
    @Override
    public Object getRefreshedObject() {
        return refreshedSource;
    }

}
