/*
 * Contract for a cache that can be registered with the AsyncCacheService: it names its element
 * type, loads its initial data or full history, and reloads or synchronizes against a timestamp.
 */
package com.obbebex.ite.model.common.api.async;

import com.obbebex.ite.common.util.progress.ProgressCallback;

public interface AsyncCacheManager {

    String getElementName();

    Class<?> getElementClass();

    /**
     * Initialize the data.
     */
    void initialize(ProgressCallback progress);

    void loadCompleteHistory(ProgressCallback callback);

    void reload(ProgressCallback progress, SynchronizeTimestamp timestamp);

    SynchronizeTimestamp synchronize(ProgressCallback progress, SynchronizeTimestamp timestamp);

}
