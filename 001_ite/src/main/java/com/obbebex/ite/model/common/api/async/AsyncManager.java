/*
 * Extends AbstractAsyncManager, redeclares its members, and adds synchronizeModel and
 * synchronizeFromCache variants that take a ConflictCallback so the client can resolve conflicting
 * versions. The forced variants take no callback. The three-argument synchronizeModel is
 * deprecated, which leaves the two-argument form as the non-forced way to synchronize the model.
 */
package com.obbebex.ite.model.common.api.async;

import com.obbebex.ite.common.util.progress.ProgressCallback;

/**
 * The base interface for a manager that load data asynchron into the vm.
 */
public interface AsyncManager extends AbstractAsyncManager {

    String getElementName();

    Class<?> getElementClass();

    boolean isVersionedElement();

    void initializeCache(ProgressCallback callback);

    void loadCompleteHistoryIntoCache(ProgressCallback callback);

    SynchronizeTimestamp synchronizeModel(ProgressCallback progress, SynchronizeTimestamp timestamp);

    @Deprecated
    SynchronizeTimestamp synchronizeModel(ProgressCallback progress, SynchronizeTimestamp timestamp, ConflictCallback callback);

    @Override
    SynchronizeTimestamp forceSynchronizeModel(ProgressCallback progress, SynchronizeTimestamp timestamp);

    void synchronizeFromCache(ConflictCallback callback);

    @Override
    void forceSynchronizeFromCache();

    @Override
    SynchronizeTimestamp reloadCache(ProgressCallback progress, SynchronizeTimestamp timestamp);

}
