package com.obbebex.ite.model.event.impl;

import com.obbebex.ite.model.common.api.event.ItePropertyChangeEvent;

/**
 * Implementation of {@link ItePropertyChangeEvent}.
 */
public class PropertyChangeEventImpl implements ItePropertyChangeEvent {
    private final Object source;
    private final String name;
    private final Object value;

    /**
     * Constructor.
     * 
     * @param source
     *            emitter of event
     * @param name
     *            property name
     * @param value
     *            property value
     */
    public PropertyChangeEventImpl(Object source, String name, Object value) {
        super();
        this.source = source;
        this.name = name;
        this.value = value;
    }

    @Override
    public Object getSource() {
        return source;
    }

    @Override
    public String getPropertyName() {
        return name;
    }

    @Override
    public Object getPropertyValue() {
        return value;
    }

}
