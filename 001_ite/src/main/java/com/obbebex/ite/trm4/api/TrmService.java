package com.obbebex.ite.trm4.api;

import com.obbebex.ite.model.common.api.async.AsyncService;

/**
 * The service that manages the TRM data of a project: the {@link TrmServerConfiguration}s and the
 * {@link TrmExecutionResult}s. Its async managers are preloaded with the project, and it fires
 * the model events of its elements to its listeners.
 */
public interface TrmService extends AsyncService {

}
