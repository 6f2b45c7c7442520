package com.obbebex.ite.model.event.impl;

import com.obbebex.ite.model.common.api.event.LinkingChangeEvent;

/**
 * Implementation of {@link LinkingChangeEvent}.
 */
public class LinkingChangeEventImpl implements LinkingChangeEvent {
    private final Object source;
    private final Object target;
    private final boolean unlink;

    /**
     * Constructor.
     * 
     * @param source
     *            emitter of event
     * @param target
     *            of the linking
     * @param unlink
     *            true if the objects were unlinked
     */
    public LinkingChangeEventImpl(Object source, Object target, boolean unlink) {
        super();
        this.source = source;
        this.target = target;
        this.unlink = unlink;
    }

    @Override
    public Object getSource() {
        return source;
    }

    @Override
    public boolean isUnlink() {
        return unlink;
    }

    @Override
    public Object getTarget() {
        return target;
    }

}
