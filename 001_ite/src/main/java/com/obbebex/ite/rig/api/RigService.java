package com.obbebex.ite.rig.api;

import com.obbebex.ite.model.common.api.async.AsyncService;

/**
 * The service that manages the rig data of a project, among them the {@link RigExecutionResult}s.
 * Its async managers are preloaded with the project, and it fires the model events of its
 * elements to its listeners.
 */
public interface RigService extends AsyncService {

}
