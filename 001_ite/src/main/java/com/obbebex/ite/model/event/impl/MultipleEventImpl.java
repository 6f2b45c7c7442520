/*
 * Event value that groups a list of events under one source object; both the source and the list
 * are fixed at construction.
 */
package com.obbebex.ite.model.event.impl;

import com.obbebex.ite.model.common.api.event.IteEvent;
import com.obbebex.ite.model.common.api.event.IteMultipleEvent;

import java.util.List;

/**
 * Implementation of {@link IteMultipleEvent}.
 */
public class MultipleEventImpl implements IteMultipleEvent {
    private final Object source;
    private final List<IteEvent> events;

    /**
     * Constructor.
     * 
     * @param source
     *            in multiple events
     * @param events
     *            triggered events
     */
    public MultipleEventImpl(Object source, List<IteEvent> events) {
        super();
        this.source = source;
        // The list is stored as passed, not copied, so later changes to the caller's list show
        // through getEvents.
        this.events = events;
    }

    @Override
    public Object getSource() {
        return source;
    }

    @Override
    public List<IteEvent> getEvents() {
        return events;
    }

}
