package com.obbebex.ite.model.event.impl;

import com.obbebex.ite.model.common.api.event.ListChangeEvent;

/**
 * Implementation of {@link ListChangeEvent}.
 */
public class ListChangeEventImpl implements ListChangeEvent {
    private final Object source;
    private final String attributeName;
    private final ListChangeType type;
    private final Object value;

    /**
     * Constructor.
     * 
     * @param source
     *            that has changed or to which the list is attached
     * @param attributeName
     *            of list attribute
     * @param type
     *            of change
     * @param value
     *            the changed element
     */
    public ListChangeEventImpl(Object source, String attributeName, ListChangeType type, Object value) {
        super();
        this.source = source;
        this.attributeName = attributeName;
        this.type = type;
        this.value = value;
    }

    @Override
    public Object getSource() {
        return source;
    }

    @Override
    public Object getValue() {
        return value;
    }

    @Override
    public String getAttributeName() {
        return attributeName;
    }

    @Override
    public ListChangeType getType() {
        return type;
    }

}
