/*
 * Event value announcing a new version: the version itself is the source, narrowed to the Version
 * type, and its metadata travels alongside; both are fixed when the event is built.
 */
package com.obbebex.ite.model.event.impl;

import com.obbebex.ite.model.common.api.event.NewVersionEvent;
import com.obbebex.ite.model.common.api.versioning.Version;
import com.obbebex.ite.model.common.api.versioning.VersionMetaData;

/**
 * Implementation of {@link NewVersionEvent}.
 */
public class NewVersionEventImpl implements NewVersionEvent {
    private final Version version;
    private final VersionMetaData versionData;

    /**
     * Constructor.
     * 
     * @param version
     *            new version
     * @param versionData
     *            version metadata
     */
    public NewVersionEventImpl(Version version, VersionMetaData versionData) {
        super();
        this.version = version;
        this.versionData = versionData;
    }

    /**
     * The covariant return type lets listeners read the version without a cast.
     */
    @Override
    public Version getSource() {
        return version;
    }

    @Override
    public VersionMetaData getNewVersionData() {
        return versionData;
    }

}
