/*
 * Keeps adapters in a map keyed by element id, behind a read-write lock, so that lookups can run
 * together while adds, removes and clear run one at a time. The read methods return new
 * collections built while the read lock is held, so callers can iterate them without the lock.
 * Adding a single adapter keeps the first entry for an id. Adding with an explicit id or adding a
 * collection rejects an id that is already cached. The lock is protected so that subclasses can
 * share it.
 */
package com.obbebex.ite.model.cache.util;

import com.obbebex.ite.model.common.api.service.IdProvider;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

public class SimpleAdapterCache<T extends IdProvider> implements Cache<T> {

	/**
	 * Map from id to adapter; it is only read or changed while the lock is held.
	 */
	private final Map<Long, T> adapterMap = new HashMap<Long, T>();

	protected final ReadWriteLock lock = new ReentrantReadWriteLock();

	@Override
	public T getAdapter(long id) {
		lock.readLock().lock();
		try {
			return adapterMap.get(id);
		} finally {
			lock.readLock().unlock();
		}
	}

	@Override
	public T removeAdapter(long id) {
		lock.writeLock().lock();
		try {

			// Returns null when the id is not cached.
			T removed = adapterMap.remove(id);

			return removed;
		} finally {
			lock.writeLock().unlock();
		}
	}

	@Override
	public void removeAdapter(T adapter) {
		if (adapter == null) {
			throw new IllegalArgumentException("Adapter is null.");
		}
		long id = adapter.getElementId();
		// This is a virtual call, so a subclass override of removeAdapter(long) also runs here.
		removeAdapter(id);
	}

	@Override
	public T addAdapter(T adapter) {
		if (adapter == null) {
			throw new IllegalArgumentException("Adapter is null.");
		}
		lock.writeLock().lock();
		try {
			long id = adapter.getElementId();
			// The first adapter for an id wins: if A is cached under id 7 and B also has id 7, B
			// is discarded and A is returned, so callers should use the return value.
			if (adapterMap.containsKey(id)) {
				return adapterMap.get(id);
			} else {
				adapterMap.put(id, adapter);
				return adapter;
			}
		} finally {
			lock.writeLock().unlock();
		}
	}

	/**
	 * Here the key is supplied by the caller and is not compared with getElementId, and a taken id
	 * is an error rather than returning the cached entry.
	 */
	public void addAdapter(long id, T adapter) {
		if (adapter == null) {
			throw new IllegalArgumentException("Adapter is null.");
		}
		lock.writeLock().lock();
		try {
			if (adapterMap.containsKey(id)) {
				//is not allowed
				throw new IllegalArgumentException("The cache knows already another adapter with the id " + id);
			} else {
				adapterMap.put(id, adapter);
			}
		} finally {
			lock.writeLock().unlock();
		}
	}

	@Override
	public void addAdapterCollection(Collection<T> adapterCollection) {
		if (adapterCollection == null) {
			throw new IllegalArgumentException("Adapter collection is null.");
		}
		if (adapterCollection.contains(null)) {
			throw new IllegalArgumentException("Adapter collection contains null.");
		}
		lock.writeLock().lock();
		try {
			// before adding check ids can we add all elements
			for (T adapter : adapterCollection) {
				long id = adapter.getElementId();
				if (adapterMap.containsKey(id)) {
					// is not allowed
					throw new IllegalArgumentException("The cache knows already another adapter with the id " + id);
				}
			}
			// now we can add the elements
			for (T adapter : adapterCollection) {
				long id = adapter.getElementId();
				adapterMap.put(id, adapter);
			}
		} finally {
			lock.writeLock().unlock();
		}
	}

	@Override
	public boolean containsId(long id) {
		lock.readLock().lock();
		try {
			return adapterMap.containsKey(id);
		} finally {
			lock.readLock().unlock();
		}
	}

	@Override
	public Set<Long> containsIds(Collection<Long> idCollection) {
		if (idCollection == null) {
			throw new IllegalArgumentException("Id collection is null.");
		}
		if (idCollection.contains(null)) {
			throw new IllegalArgumentException("Id collection contains null.");
		}
		lock.readLock().lock();
		try {
			// Holds only the requested ids that are cached, so an empty input gives an empty set.
			Set<Long> resultSet = new HashSet<Long>();
			for (Long id : idCollection) {
				if (adapterMap.containsKey(id)) {
					resultSet.add(id);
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

			// The key set is copied so that later cache changes never show through to the caller.
			return new HashSet<Long>(adapterMap.keySet());
		} finally {
			lock.readLock().unlock();
		}
	}

	@Override
	public List<T> getAdapterList() {
		lock.readLock().lock();
		try {
			return new ArrayList<T>(adapterMap.values());
		} finally {
			lock.readLock().unlock();
		}
	}

	@Override
	public Map<Long, T> getAdapterMap() {
		lock.readLock().lock();
		try {
			return new HashMap<Long, T>(adapterMap);
		} finally {
			lock.readLock().unlock();
		}
	}

	@Override
	public Map<Long, T> getAdapterMap(Collection<Long> idCollection) {
		if (idCollection == null) {
			throw new IllegalArgumentException("Id collection is null.");
		}
		if (idCollection.contains(null)) {
			throw new IllegalArgumentException("Id collection contains null.");
		}
		lock.readLock().lock();
		try {
			Map<Long, T> resultMap = new HashMap<Long, T>();
			// if an id is unknown then it is map to null
			for (Long id : idCollection) {
				// Every requested id becomes a key, so test the value for null rather than using
				// containsKey.
				resultMap.put(id, adapterMap.get(id));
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
			// Values are merged by T's equals and hashCode, so this set can be smaller than the
			// map.
			return new HashSet<T>(adapterMap.values());
		} finally {
			lock.readLock().unlock();
		}
	}

	@Override
	public void removeAdapterCollection(Collection<T> adapterCollection) {
		if (adapterCollection == null) {
			throw new IllegalArgumentException("Adapter collection is null.");
		}
		if (adapterCollection.contains(null)) {
			throw new IllegalArgumentException("Adapter collection contains null.");
		}
		lock.writeLock().lock();
		try {
			for (T adapter : adapterCollection) {
				long id = adapter.getElementId();
				// Ids that are not cached are skipped silently.
				adapterMap.remove(id);
			}
		} finally {
			lock.writeLock().unlock();
		}
	}

	@Override
	public void removeAdapterIds(Collection<Long> idCollection) {
		if (idCollection == null) {
			throw new IllegalArgumentException("Id collection is null.");
		}
		if (idCollection.contains(null)) {
			throw new IllegalArgumentException("Id collection contains null.");
		}
		lock.writeLock().lock();
		try {
			for (Long id : idCollection) {
				adapterMap.remove(id);
			}
		} finally {
			lock.writeLock().unlock();
		}
	}

	@Override
	public void clear() {
		lock.writeLock().lock();
		try {
			adapterMap.clear();
		} finally {
			lock.writeLock().unlock();
		}

	}
}
