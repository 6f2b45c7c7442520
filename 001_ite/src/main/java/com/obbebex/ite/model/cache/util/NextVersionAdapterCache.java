/*
 * Keeps historic versions in memory, keyed by the version id each one reports, behind one
 * read-write lock so that lookups can run in parallel while adds and removes run alone. Each read
 * method works on the map under the read lock and returns either a single entry or a new copy, so
 * callers never hold a view into the shared map. Add methods refuse a second adapter for an id
 * that is already cached, and the collection variant checks the whole input before it changes the
 * map. Null adapters and null collections are rejected with IllegalArgumentException before any
 * lock is taken.
 */
package com.obbebex.ite.model.cache.util;

import com.obbebex.ite.model.common.api.versioning.AbstractHistoricVersion;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

/**
 * A {@link Cache} for historic versions, keyed by their version id.
 */
public final class NextVersionAdapterCache<T extends AbstractHistoricVersion<?>> implements Cache<T> {

    // The map of active versions. The key is the id of the version.
    private final Map<Long, T> versionMap;
    // lock for synchronize concurrent access
    private final ReadWriteLock lock;

    /**
     * Starts with an empty map; a plain HashMap is not safe for concurrent use, so every later
     * access to it goes through the lock created here.
     */
    public NextVersionAdapterCache() {
        super();
        versionMap = new HashMap<>();
        lock = new ReentrantReadWriteLock();
    }

    @Override
    public T getAdapter(final long id) {
        lock.readLock().lock();
        try {
            // Returns null when no version with this id is cached.
            return versionMap.get(Long.valueOf(id));
        } finally {
            lock.readLock().unlock();
        }
    }

    @Override
    public void removeAdapter(final long versionId) {
        lock.writeLock().lock();
        try {
            // Removing an id that is not cached leaves the map unchanged and raises nothing.
            versionMap.remove(Long.valueOf(versionId));
        } finally {
            lock.writeLock().unlock();
        }
    }

    @Override
    public void removeAdapter(final T adapter) {
        if (adapter == null) {
            throw new IllegalArgumentException("Adapter is null.");
        }
        final long versionId = adapter.getVersionId();
        // Removes whatever is stored under the adapter's version id, even if that entry is a
        // different instance from the one passed in.
        removeAdapter(versionId);
    }

    @Override
    public void addAdapter(final T adapter) {
        if (adapter == null) {
            throw new IllegalArgumentException("Adapter is null.");
        }
        lock.writeLock().lock();
        try {
            final long versionId = adapter.getVersionId();
            // The check and the put below run under the same write lock, so no other thread can
            // add the same id between them.
            if (versionMap.containsKey(versionId)) {
                final String msg = "The cache knows already another adapter with the id " + versionId;
                throw new IllegalArgumentException(msg);
            }
            versionMap.put(versionId, adapter);
        } finally {
            lock.writeLock().unlock();
        }

    }

    @Override
    public void addAdapterCollection(final Collection<T> adapterCollection) {
        if (adapterCollection == null) {
            throw new IllegalArgumentException("Adapter collection is null.");
        }
        // Nulls are rejected up front because the loops below call getVersionId on every element.
        if (adapterCollection.contains(null)) {
            throw new IllegalArgumentException("Adapter collection contains null.");
        }
        lock.writeLock().lock();
        try {
            // first check if all can be add
            for (final T adapter : adapterCollection) {
                // The first pass only validates, so a clash leaves the map untouched and the add
                // is all-or-nothing against ids already cached. Two elements of the collection
                // with the same id both pass this check, and in the second pass the later one in
                // iteration order replaces the earlier.
                final long versionId = adapter.getVersionId();
                if (versionMap.containsKey(versionId)) {
                    final String msg = "The cache knows already another adapter with the id " + versionId;
                    throw new IllegalArgumentException(msg);
                }
            }
            // now add all
            for (final T adapter : adapterCollection) {
                final long versionId = adapter.getVersionId();
                versionMap.put(versionId, adapter);
            }
        } finally {
            lock.writeLock().unlock();
        }
    }

    @Override
    public boolean containsId(final long id) {
        lock.readLock().lock();
        try {
            return versionMap.containsKey(Long.valueOf(id));
        } finally {
            lock.readLock().unlock();
        }
    }

    @Override
    public Set<Long> containsIds(final Collection<Long> versionIdCollection) {
        if (versionIdCollection == null) {
            throw new IllegalArgumentException("Version id collection is null.");
        }
        if (versionIdCollection.contains(null)) {
            throw new IllegalArgumentException("Version id collection contains null.");
        }
        lock.readLock().lock();
        try {
            // The result holds only the requested ids that are cached. For example, with 3 and 5
            // cached, a request for [3, 4, 5] yields {3, 5}.
            final Set<Long> resultSet = new HashSet<>();
            for (final Long versionId : versionIdCollection) {
                if (versionMap.containsKey(versionId)) {
                    resultSet.add(versionId);
                }
            }
            return resultSet;
        } finally {
            lock.readLock().unlock();
        }
    }

    @Override
    public Set<Long> getAdapterIds() {
        lock.readLock().lock();
        try {
            // A copy of the key set is made, so later adds or removes do not change the returned
            // set and changes to it do not reach the cache.
            return new HashSet<>(versionMap.keySet());
        } finally {
            lock.readLock().unlock();
        }
    }

    @Override
    public List<T> getAdapterList() {
        lock.readLock().lock();
        try {
            return new ArrayList<>(versionMap.values());
        } finally {
            lock.readLock().unlock();
        }
    }

    @Override
    public Map<Long, T> getAdapterMap() {
        lock.readLock().lock();
        try {
            // The copy is shallow: the map is new, but the version objects are the cached
            // instances.
            return new HashMap<>(versionMap);
        } finally {
            lock.readLock().unlock();
        }
    }

    @Override
    public Map<Long, T> getAdapterMap(final Collection<Long> versionIdCollection) {
        if (versionIdCollection == null) {
            throw new IllegalArgumentException("Version id collection is null.");
        }
        if (versionIdCollection.contains(null)) {
            throw new IllegalArgumentException("Version id collection contains null.");
        }
        lock.readLock().lock();
        try {
            final Map<Long, T> resultMap = new HashMap<>();
            for (final Long versionId : versionIdCollection) {
                // Requested ids that are not cached still get an entry with a null value. For
                // example, with only 3 cached, a request for [3, 4] gives {3 → version, 4 → null}.
                // Repeated ids in the input collapse into one key.
                resultMap.put(versionId, versionMap.get(versionId));

            }
            return resultMap;
        } finally {
            lock.readLock().unlock();
        }
    }

    @Override
    public Set<T> getAdapterSet() {
        lock.readLock().lock();
        try {
            // Versions that are equal by their equals method appear once in the set, unlike
            // getAdapterList.
            return new HashSet<>(versionMap.values());
        } finally {
            lock.readLock().unlock();
        }
    }

    @Override
    public void removeAdapterCollection(final Collection<T> adapterCollection) {
        if (adapterCollection == null) {
            throw new IllegalArgumentException("Adapter collection is null.");
        }
        if (adapterCollection.contains(null)) {
            throw new IllegalArgumentException("Adapter collection contains null.");
        }
        lock.writeLock().lock();
        try {
            // Removal goes by each adapter's version id, and ids that are not cached are skipped
            // without error.
            for (final T adapter : adapterCollection) {
                final long versionId = adapter.getVersionId();
                versionMap.remove(versionId);
            }
        } finally {
            lock.writeLock().unlock();
        }
    }

    @Override
    public void removeAdapterIds(final Collection<Long> versionIdCollection) {
        if (versionIdCollection == null) {
            throw new IllegalArgumentException("Version id collection is null.");
        }
        if (versionIdCollection.contains(null)) {
            throw new IllegalArgumentException("Version id collection contains null.");
        }
        lock.writeLock().lock();
        try {
            for (final Long versionId : versionIdCollection) {
                // Ids that are not cached are ignored.
                versionMap.remove(versionId);
            }
        } finally {
            lock.writeLock().unlock();
        }
    }

}
