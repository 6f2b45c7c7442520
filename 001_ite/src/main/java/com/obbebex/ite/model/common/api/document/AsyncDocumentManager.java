/*
 * Manages one kind of document element asynchronously. It names the element and its class and says
 * whether it is versioned. It fills its cache, optionally with the full history, and synchronizes
 * the model either against a last SynchronizeTimestamp or only from the cache.
 */
package com.obbebex.ite.model.common.api.document;

import com.obbebex.ite.common.util.progress.ProgressCallback;
import com.obbebex.ite.model.common.api.async.AbstractAsyncManager;
import com.obbebex.ite.model.common.api.async.ConflictCallback;
import com.obbebex.ite.model.common.api.async.SynchronizeTimestamp;

public interface AsyncDocumentManager extends AbstractAsyncManager {

    public abstract String getElementName();

    public abstract Class<?> getElementClass();

    public abstract boolean isVersionedElement();

    public abstract void initializeCache(ProgressCallback progress);

    public void loadCompleteHistoryIntoCache(ProgressCallback progress);


    /**
     * Takes the timestamp of the previous synchronization and returns a new SynchronizeTimestamp;
     * structure changes go to the StructureChangesCallback and conflicts go to the
     * ConflictCallback.
     */
    public abstract SynchronizeTimestamp synchronizeModel(ProgressCallback manager,
                                                          SynchronizeTimestamp lastSynchronisation, StructureChangesCallback callback,
                                                          ConflictCallback conflictCallback);

    /**
     * Overload without a ConflictCallback, marked deprecated.
     */
    @Deprecated
    public abstract SynchronizeTimestamp synchronizeModel(ProgressCallback manager,
                                                          SynchronizeTimestamp lastSynchronisation, StructureChangesCallback callback);

    /**
     * Takes no callbacks, so no structure change or conflict can be handed back to the caller.
     */
    public abstract SynchronizeTimestamp forceSynchronizeModel(ProgressCallback manager,
                                                               SynchronizeTimestamp lastSynchronisation);

    /**
     * Only synchronize the document from the cache
     */
    void synchronizeFromCache(StructureChangesCallback callback, ConflictCallback conflictCallback);

    /**
     * Only synchronize the document from the cache. This will overwrite all
     * local changes.
     */
    public abstract void forceSynchronizeFromCache();

}
