package com.obbebex.ite.model.common.api.async;

import com.obbebex.ite.common.util.progress.ProgressCallback;

/**
 * The service for registrating Cache like classes. Path to all Manger must be known for the synchronizeAll functionality.
 *
 */
public interface AsyncCacheService {

    /**
     * Registers an {@link AsyncCacheManager}.
     *
     * @param job
     */
    void registerManager(AsyncCacheManager job);

    /**
     * AbstractAsyncLoadJob pairs this with registerManager and calls it from resetRunning.
     */
    void unregisterManager(AsyncCacheManager job);

    SynchronizeTimestamp synchronizeAll(ProgressCallback progress);

    /**
     * Key of a system property for the reload time.
     */
    String RELOAD_TIME_PROPERTY = "com.obbebex.ite.reload.time";

}
