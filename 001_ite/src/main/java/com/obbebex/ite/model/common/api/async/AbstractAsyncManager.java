package com.obbebex.ite.model.common.api.async;

import com.obbebex.ite.common.util.progress.ProgressCallback;

/**
 * The base interface for a manager that load data asynchron into the vm.
 */
public interface AbstractAsyncManager {

    /**
     * Name and class identify which kind of element this manager loads.
     */
    String getElementName();

    Class<?> getElementClass();

    boolean isVersionedElement();

    void initializeCache(ProgressCallback callback);

    void loadCompleteHistoryIntoCache(ProgressCallback callback);

    /**
     * Forces the synchronizing of the model.
     *
     * @param progress
     *            a progress callback. Could be <code>null</code>.
     * @param timestamp
     *            the synchronize timestamp
     */
    SynchronizeTimestamp forceSynchronizeModel(ProgressCallback progress, SynchronizeTimestamp timestamp);

    /**
     * Forces the synchronizing from cache.
     */
    void forceSynchronizeFromCache();

    /**
     * Like forceSynchronizeModel, it takes an optional timestamp and returns one.
     */
    SynchronizeTimestamp reloadCache(ProgressCallback progress, SynchronizeTimestamp timestamp);

}
