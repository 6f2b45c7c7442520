package com.obbebex.ite.model.common.api.async;

import com.obbebex.ite.model.common.api.event.IteEventSource;
import com.obbebex.ite.model.project.api.Project;

import java.util.List;

/**
 * The service that manages async loading and unloading of data representations of the federation service.
 *
 */
public interface AsyncService extends AbstractAsyncService, IteEventSource {
    /**
     * Narrows the return type of AbstractAsyncService.getAsyncManager to AsyncManager.
     */
    List<? extends AsyncManager> getAsyncManager(Project parent);

}
