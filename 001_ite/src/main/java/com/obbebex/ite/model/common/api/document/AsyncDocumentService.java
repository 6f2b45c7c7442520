/*
 * Event source and async service that hands out the document managers for a Project.
 */
package com.obbebex.ite.model.common.api.document;

import com.obbebex.ite.model.common.api.async.AbstractAsyncService;
import com.obbebex.ite.model.common.api.event.IteEventSource;
import com.obbebex.ite.model.project.api.Project;

import java.util.List;

public interface AsyncDocumentService extends IteEventSource, AbstractAsyncService{


    /**
     * The wildcard list type lets callers read managers but not add them.
     */
    public List<? extends AsyncDocumentManager> getAsyncManager(Project project);


}
