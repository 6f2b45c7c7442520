/*
 * Caches version adapters by version id behind a read/write lock. Missing adapters are built
 * through a factory supplied by the caller and stored for later calls, and
 * getAdapterTransferablePair builds on the same lookup.
 */
package com.obbebex.ite.model.versioning.util;

import com.obbebex.ite.common.util.Pair;
import com.obbebex.ite.model.common.api.exception.BugException;
import com.obbebex.ite.model.common.api.versioning.VersionAdapter;
import com.obbebex.ite.model.common.api.versioning.VersionAdapterCache;
import com.obbebex.ite.model.common.api.versioning.VersionAdapterFactory;
import com.obbebex.ite.versioning.server.api.VersionTransferable;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

class VersionAdapterCacheImpl<VA extends VersionAdapter<T>, T extends VersionTransferable> implements VersionAdapterCache<VA, T> {

	private final Map<Long, VA> versionAdapterCache = new HashMap<Long, VA>();
	private final ReadWriteLock lock = new ReentrantReadWriteLock();


	public VersionAdapterCacheImpl() {

	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public VA getVersionAdapter(long versionId, VersionAdapterFactory<VA>  factory) {
		// 1. try to get from cache
		lock.readLock().lock();
		// A hit is served under the read lock alone; with no factory, a miss returns null and
		// nothing is stored.
		try {
			VA versionAdapter = versionAdapterCache.get(versionId);
			if (versionAdapter != null) {
				return versionAdapter;
			}

			if (factory == null) 
				return null;
		}
		finally {
			// The read lock has to be released before the write lock is taken, because a
			// ReentrantReadWriteLock blocks a thread that asks for the write lock while still
			// holding a read lock.
			lock.readLock().unlock();
		}
		
		// 2. try write lock and double check
		lock.writeLock().lock();
		try {
			// Another thread may have stored the adapter between the two locks, so the map is
			// checked again before the factory is called.
			VA versionAdapter = versionAdapterCache.get(versionId);
			if (versionAdapter != null) {
				return versionAdapter;
			}
			
			// 3. get from factory
			versionAdapter = factory.createVersionAdapter(versionId);
			// The factory runs while the write lock is held, so other lookups wait for it. A null
			// result throws BugException and leaves the map unchanged.
			if (versionAdapter == null) {
				throw new BugException("VersionAdapterFactory returned null for version id: " + versionId);
			}
			versionAdapterCache.put(versionId, versionAdapter);
			return versionAdapter;
		}
		finally {
			lock.writeLock().unlock();
		}
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void removeVersionAdapter(long versionId) {
		lock.writeLock().lock();
		try {
			versionAdapterCache.remove(versionId);
		}
		finally {
			lock.writeLock().unlock();
		}
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public Pair<VA, T> getAdapterTransferablePair(long versionId, VersionAdapterFactory<VA> factory) {
		// The pair is null only when the adapter is missing and no factory was given; the
		// transferable is read from the adapter at the moment of the call.
		VA adapter = getVersionAdapter(versionId, factory);
		if (adapter != null) 
			return new Pair<VA, T>(adapter, adapter.getTransferable());

		return null;
	}
	
	
}
