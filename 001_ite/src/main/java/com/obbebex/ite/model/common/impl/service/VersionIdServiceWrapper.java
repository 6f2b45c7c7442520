/*
 * Adapts a VersionIdService to the IdService contract. The id and project id come from the version
 * object itself, and a lookup by project and id returns the latest version that the wrapped
 * service holds.
 */
package com.obbebex.ite.model.common.impl.service;

import com.obbebex.ite.model.common.api.service.IdService;
import com.obbebex.ite.model.common.api.service.VersionIdService;
import com.obbebex.ite.model.common.api.versioning.Version;

/**
 * @param <T> interface class
 */
public class VersionIdServiceWrapper<T extends Version> implements IdService<T> {

    /**
     * Used only for lookups and for the interface class; the id getters need nothing from it.
     */
    private final VersionIdService<T> versionIdService;

    public VersionIdServiceWrapper(final VersionIdService<T> versionIdService) {
        this.versionIdService = versionIdService;
    }

    @Override
    public Long getId(final T object) {
        return object.getElementId();
    }

    @Override
    public Long getProjectId(final T object) {
        return object.getProjectId();
    }

    @Override
    public T getObject(final Long projectId, final Long id) {
        // An id resolves to the newest version, never to a particular historic one.
        return versionIdService.getLatestVersion(projectId, id);
    }

    @Override
    public Class<T> getInterfaceClass() {
        return versionIdService.getInterfaceClass();
    }

}
