/*
 * Caches version adapters by their element id on top of AbstractAdapterCache, and also holds a
 * root id and an optional RootIdSetElement. The overridden add, replace and remove notify hooks
 * apply each id change to that set, but only once the set exists. Each such change, and each call
 * to setRootIdSet, is reported to the StructurePersistence under the root id and the adapter
 * class's simple name. Root state is read and written under the inherited lock.
 */
package com.obbebex.ite.model.cache.util;

import com.obbebex.ite.model.common.api.versioning.AbstractVersion;
import com.obbebex.ite.model.document.util.RootIdSetElement;
import com.obbebex.ite.model.document.util.StructurePersistence;

import java.util.List;

public class VersionAdapterCache<A extends AbstractVersion<?, ?, ?>> extends AbstractAdapterCache<A> {
    /**
     * Null until setRootId is called. The notification paths call longValue on it, so it must be
     * set before the root id set changes.
     */
    private Long rootId;
    /**
     * Created on demand by getRootIdSet or supplied through setRootIdSet. While it is null, the
     * add, remove and replace paths skip it entirely.
     */
    private RootIdSetElement rootIdSet;

    private final StructurePersistence persistence;

    public VersionAdapterCache(final Class<A> adapterClass, final StructurePersistence persistence) {
        super(adapterClass);
        this.persistence = persistence;
    }

    public void addAdapter(final A adapter) {
        // The key is the element id, not a version id.
        super.addAdapter(adapter.getElementId(), adapter);
    }

    public void removeAdapter(final A adapter) {
        super.removeAdapter(adapter.getElementId());
    }

    /**
     * A null list is ignored. Otherwise the adapters go through addAdapter one at a time in list
     * order, with no all-or-nothing check.
     */
    public void addAllAdapter(final List<? extends A> adapters) {
        if (adapters == null) {
            return;
        }
        for (final A adapter : adapters) {
            addAdapter(adapter);
        }
    }

    public Long getRootId() {
        lock.readLock().lock();
        try {
            return rootId;
        } finally {
            lock.readLock().unlock();
        }
    }

    /**
     * Creates an empty set on first use, with a second null check under the write lock so that
     * callers racing on the first use share one instance. Creating the set here sends no
     * persistence notification.
     */
    @Deprecated
    public RootIdSetElement getRootIdSet() {
        if (rootIdSet == null) {
            lock.writeLock().lock();
            try {
                if (rootIdSet == null) {
                    rootIdSet = new RootIdSetElement();
                }
            } finally {
                lock.writeLock().unlock();
            }
        }
        lock.readLock().lock();
        try {
            return rootIdSet;
        } finally {
            lock.readLock().unlock();
        }
    }

    public void setRootId(final Long rootId) {
        lock.writeLock().lock();
        try {
            this.rootId = rootId;
        } finally {
            lock.writeLock().unlock();
        }
    }

    public void setRootIdSet(final RootIdSetElement rootIdSet) {
        lock.writeLock().lock();
        try {
            this.rootIdSet = rootIdSet;
            // Requires rootId to be set already, because its long value keys the notification.
            getModelPersistence().notifyChange(rootId.longValue(), getAdapterClassName(), this.rootIdSet);
        } finally {
            lock.writeLock().unlock();
        }
    }

    private void addRootId(final Long rootId) {
        // The read lock is released before the write lock is taken.
        lock.readLock().lock();
        try {
            if (rootIdSet == null) {
                return;
            }
        } finally {
            lock.readLock().unlock();
        }
        // set must be initialized
        lock.writeLock().lock();
        try {
            rootIdSet.addId(rootId);
            // getRootId takes the read lock while this thread holds the write lock.
            getModelPersistence().notifyChange(getRootId().longValue(), getAdapterClassName(), rootIdSet);
        } finally {
            lock.writeLock().unlock();
        }
    }

    private void removeRootId(final Long rootId) {
        lock.readLock().lock();
        try {
            if (rootIdSet == null) {
                // nothing can be removed, since the set was never initialized
                return;
            }
        } finally {
            lock.readLock().unlock();
        }
        // set must be initialized
        lock.writeLock().lock();
        try {
            rootIdSet.removeId(rootId);
            getModelPersistence().notifyChange(getRootId().longValue(), getAdapterClassName(), rootIdSet);
        } finally {
            lock.writeLock().unlock();
        }
    }

    private void replaceRootId(final Long oldId, final Long newId) {
        lock.readLock().lock();
        try {
            if (rootIdSet == null) {
                // since it was never initialized, we don't need a replacement
                return;
            }
        } finally {
            lock.readLock().unlock();
        }
        // set must be initialized
        lock.writeLock().lock();
        try {
            // The old id is removed before the new one is added, so replacing 4 with 4 leaves 4 in
            // the set.
            rootIdSet.removeId(oldId);
            rootIdSet.addId(newId);
            getModelPersistence().notifyChange(getRootId().longValue(), getAdapterClassName(), rootIdSet);
        } finally {
            lock.writeLock().unlock();
        }
    }

    public String getAdapterClassName() {
        return super.getAdapterClass().getSimpleName();
    }

    @Override
    protected void notifyAddAdapter(final long id) {
        addRootId(Long.valueOf(id));
    }

    @Override
    protected void notifyReplaceAdapter(final long oldAdapterId, final long newAdapterId) {
        replaceRootId(Long.valueOf(oldAdapterId), Long.valueOf(newAdapterId));
    }

    @Override
    protected void notifyRemoveAdapter(final long adapterId) {
        removeRootId(Long.valueOf(adapterId));
    }

    private StructurePersistence getModelPersistence() {
        return persistence;
    }

}
