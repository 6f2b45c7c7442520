package com.obbebex.ite.model.common.api.async;

import com.obbebex.ite.model.common.api.event.IteEventSource;
import com.obbebex.ite.model.project.api.Project;

import java.util.List;

/**
 * The base interface for a service that manages async loading and unloading of data representations of the federation service.
 */
public interface AbstractAsyncService extends IteEventSource {

    /**
     * Returns the managers of one project. The element type stays open so AsyncService can narrow
     * it.
     */
    List<? extends AbstractAsyncManager> getAsyncManager(Project project);

}
