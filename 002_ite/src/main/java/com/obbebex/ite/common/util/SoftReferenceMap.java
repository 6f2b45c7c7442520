/*
 * Stores values behind soft references so the garbage collector may reclaim them under memory
 * pressure, with all map access guarded by a read-write lock that callers may share through the
 * constructor. Each new map is weakly registered in a static list, and the first registration
 * starts one daemon thread. Every CLEAN_WAIT milliseconds (5000, so five seconds) that thread asks
 * each still-reachable map to drop entries whose value is gone. Both put and remove test first
 * under the read lock and change the map only under the write lock.
 */
package com.obbebex.ite.common.util;

import java.lang.ref.SoftReference;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

public class SoftReferenceMap<K, V> {

	protected static final long CLEAN_WAIT = 5000L;

	/**
	 * Weak references let a map that is no longer used be garbage collected; getInstances skips
	 * entries whose referent has been cleared.
	 */
	private static final List<WeakReference<SoftReferenceMap<?, ?>>> instances = new LinkedList<WeakReference<SoftReferenceMap<?, ?>>>();

	private static synchronized void addInstance(final SoftReferenceMap<?, ?> softRefCache) {
		if (instances.isEmpty()) {
			initializeCleaner();
		}
		WeakReference<SoftReferenceMap<?, ?>> ref = new WeakReference<SoftReferenceMap<?, ?>>(softRefCache);
		instances.add(ref);
	}

	private static synchronized List<SoftReferenceMap<?, ?>> getInstances() {
		List<SoftReferenceMap<?, ?>> list = new ArrayList<SoftReferenceMap<?, ?>>(instances.size());
		for (WeakReference<SoftReferenceMap<?, ?>> ref : instances) {
			if (ref != null) {
				SoftReferenceMap<?, ?> softReferenceCache = ref.get();
				if (softReferenceCache != null) {
					list.add(softReferenceCache);
				}
			}
		}
		return list;
	}

	private static void initializeCleaner() {
		Thread thread = new Thread(new Runnable() {

			@Override
			public synchronized void run() {
				while (true) {
					try {
						// Because run is synchronized, wait on the Runnable's own monitor acts as
						// a timed pause; after an interrupt the trace is printed and the sweep
						// still runs.
						wait(CLEAN_WAIT);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					// getInstances copies the live maps under the class lock, so the clean calls
					// run without holding it and new maps can register meanwhile.
					List<SoftReferenceMap<?, ?>> list = getInstances();
					for (SoftReferenceMap<?, ?> softRefCache : list) {
						softRefCache.clean();
					}
				}
			}
		});
		thread.setPriority(Thread.MIN_PRIORITY);
		thread.setDaemon(true);
		thread.setName("SoftReferenceMap Cleaner");
		thread.start();
	}

	protected final Map<K, SoftReference<V>> map;

	protected final ReadWriteLock lock;

	public SoftReferenceMap() {
		this(new ReentrantReadWriteLock());
	}

	public SoftReferenceMap(final ReadWriteLock lock) {
		ParameterCheck.checkNull(lock, "lock");
		map = new HashMap<K, SoftReference<V>>();
		this.lock = lock;
		addInstance(this);
	}

	public V get(final K key) {
		ParameterCheck.checkNull(key, "key");

		SoftReference<V> sr;

		lock.readLock().lock();
		try {
			sr = map.get(key);
		} finally {
			lock.readLock().unlock();
		}

		return (sr != null) ? sr.get() : null;
	}

	public boolean contains(final K key) {
		ParameterCheck.checkNull(key, "key");

		if (get(key) != null) {
			return true;
		}

		return false;
	}

	public V put(final K key, final V element) {
		ParameterCheck.checkNull(key, "key");
		ParameterCheck.checkNull(element, "element");

		// check first if already contained under the read lock; if no element
		// is in, get write lock and retest and add.
		V v = get(key);
		// Returns the reachable value already stored, not necessarily element.
		if (v != null) {
			return v;
		}

		SoftReference<V> sr;
		lock.writeLock().lock();
		try {
			sr = map.get(key);
			// Retest under the write lock: another thread may have stored a value after the
			// read-locked get, and that first value is kept.
			if (sr == null || sr.get() == null) {
				sr = new SoftReference<>(element);
				map.put(key, sr);
			}
		} finally {
			lock.writeLock().unlock();
		}

		return sr.get();
	}

	public V remove(final K key) {
		ParameterCheck.checkNull(key, "key");

		lock.readLock().lock();
		try {
			// An absent key returns early without taking the write lock.
			if (!map.containsKey(key)) {
				return null;
			}
		} finally {
			lock.readLock().unlock();
		}

		lock.writeLock().lock();
		try {
			SoftReference<V> sr = map.remove(key);
			// Yields null also when the value was already reclaimed.
			return (sr != null) ? sr.get() : null;
		} finally {
			lock.writeLock().unlock();
		}
	}

	private void clean() {

		// first clone keyset...
		Set<K> test = null;
		lock.readLock().lock();
		try {
			// Copying the keys lets the loop release the lock between keys instead of blocking
			// other threads for the whole sweep.
			test = new HashSet<K>(map.keySet());
		} finally {
			lock.readLock().unlock();
		}

		// now test all entries
		for (K key : test) {
			SoftReference<V> sr = null;
			lock.readLock().lock();
			try {
				sr = map.get(key);
			} finally {
				lock.readLock().unlock();
			}
			if (sr == null || sr.get() == null) {
				lock.writeLock().lock();
				try {
					// Recheck, since a put may have replaced the entry between the read and write
					// locks.
					sr = map.get(key);
					if (sr == null || sr.get() == null) {
						map.remove(key);
					}
				} finally {
					lock.writeLock().unlock();
				}
			}
		}
	}

	public void clear() {
		lock.writeLock().lock();
		try {
			map.clear();
		} finally {
			lock.writeLock().unlock();
		}
	}

}
