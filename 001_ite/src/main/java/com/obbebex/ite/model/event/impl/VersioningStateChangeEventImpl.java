/*
 * Event value reporting that a version's versioning state changed: the version is the source,
 * exposed with the Version type, and the new state travels alongside; both are set once in the
 * constructor.
 */
package com.obbebex.ite.model.event.impl;

import com.obbebex.ite.model.common.api.document.VersioningState;
import com.obbebex.ite.model.common.api.event.VersioningStateChangeEvent;
import com.obbebex.ite.model.common.api.versioning.Version;

/**
 * Implementation of {@link VersioningStateChangeEvent}.
 */
public class VersioningStateChangeEventImpl implements VersioningStateChangeEvent {
    private final Version source;
    private final VersioningState versioningState;

    /**
     * Constructor.
     * 
     * @param source
     *            emitter of event
     * @param versioningState
     *            status of versioning
     */
    public VersioningStateChangeEventImpl(Version source, VersioningState versioningState) {
        super();
        this.source = source;
        this.versioningState = versioningState;
    }

    @Override
    public Version getSource() {
        return source;
    }

    /**
     * Returns only the new state; the event holds no earlier state to compare with.
     */
    @Override
    public VersioningState getNewVersioningState() {
        return versioningState;
    }

}
