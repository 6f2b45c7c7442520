package com.obbebex.ite.model.cache.util;

import com.obbebex.ite.model.common.api.exception.BugException;
import com.obbebex.ite.model.common.api.factory.ObjectFactoryService;
import com.obbebex.ite.model.common.api.versioning.AbstractVersion;
import com.obbebex.ite.model.document.util.RootElement;
import com.obbebex.ite.model.document.util.RootIdSetElement;
import com.obbebex.ite.model.document.util.StructurePersistence;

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
 * An cache for objects that extend {@link AbstractVersion}.
 * The cache can be initialized only once with the set of ids that are currently
 * valid.
 * 
 * 
 * @param <T>
 *            The class extending {@link AbstractVersion}
 */
public final class NextAdapterCache<T extends AbstractVersion<?, ?, ?>>
		implements Cache<T> {

	/**
	 * The map with the cache: Keys are the element ids, values the
	 * corresponding elements.
	 */
	private final Map<Long, T> adapterMap;

	/** The class of the stored objects. */
	private final Class<T> adapterClass;

	/** Lock for the cache. */
	private final ReadWriteLock lock;

	/** An indicator if this cache is initialized. */
	private boolean initialized;

	/** The persistence for this cache. */
	private StructurePersistence persistence;

	/** The object factory service. */
	private ObjectFactoryService objectFactoryService;

	/** The id of the root element that saves the ids of the cached elements. */
	private Long rootId;

	/**
	 * The set of ids of the elements that are currently saved in the cache.
	 */
	private RootIdSetElement rootIdSet;

	/**
	 * Constructor.
	 * 
	 * @param adapterClass
	 *            The class of the saved elements.
	 */
	public NextAdapterCache(final Class<T> adapterClass) {
		this.adapterClass = adapterClass;
		this.adapterMap = new HashMap<Long, T>();
		this.lock = new ReentrantReadWriteLock();
		this.initialized = false;
		this.persistence = null;
		this.objectFactoryService = null;
		this.rootId = null;
		this.rootIdSet = null;
	}

	/**
	 * Initializes the cache.
	 * A cache can be initialized only once.
	 * The purpose of the initialization: It returns the set of ids that are
	 * currently in the cache.
	 * 
	 * @param objectFactoryService
	 *            The object factory service for this cache.
	 * @param persistence
	 *            The persistence for this cache.
	 * @return The set of ids that are currently in the cache.
	 */
	public Set<Long> initialize(final ObjectFactoryService objectFactoryService,
	      final StructurePersistence persistence) {
		// The arguments are checked before the lock is taken, so invalid input leaves the cache
		// untouched.
		if (objectFactoryService == null) {
			throw new IllegalArgumentException("ObjectFactoryService is null.");
		}
		if (persistence == null) {
			throw new IllegalArgumentException("StructurePersistence is null.");
		}
		lock.writeLock().lock();
		try {
			// A second call throws here, before the persistence and factory fields are replaced.
			if (this.initialized) {
				throw new IllegalStateException(
				      "Adapter cache already initialized.");
			}
			this.persistence = persistence;
			this.objectFactoryService = objectFactoryService;
			final String className = this.getClassName();
			final Map<Long, RootElement> map = persistence.load(className);
			// Exactly one stored element is reused as the root. Zero or several are merged into a
			// fresh root with a newly generated id. For example, two stored id sets with ids 1, 2
			// and 3 become one new root holding all three, and both old entries are deleted.
			if (map.size() != 1) {
				this.rootIdSet = new RootIdSetElement();
				this.rootId = objectFactoryService.generateNewId();
				RootIdSetElement set;
				for (final Map.Entry<Long, RootElement> entry : map.entrySet()) {
					final RootElement rootElement = entry.getValue();
					if (rootElement instanceof RootIdSetElement) {
						set = (RootIdSetElement) rootElement;
						for (final Long elementId : set.getIds()) {
							this.rootIdSet.addId(elementId);
						}
					}
					// Every loaded element is deleted, including ones that are not id sets and so
					// add no ids.
					persistence.notifyDelete(entry.getKey().longValue(),
					      className);
				}
			} else {
				this.rootId = map.keySet().iterator().next();
				final RootElement rootElement = map.get(this.rootId);
				if (rootElement instanceof RootIdSetElement) {
					this.rootIdSet = (RootIdSetElement) rootElement;
				} else {
					// initialized stays false here, so a later call can try again.
					throw new BugException("Wrong element class: " + rootElement);
				}
			}
			// The root is written back every time, even when the single stored root was reused
			// unchanged.
			persistence.notifyChange(this.rootId.longValue(), className,
			      this.rootIdSet);
			this.initialized = true;
			return this.rootIdSet.getIds();
		} finally {
			lock.writeLock().unlock();
		}
	}

	/**
	 * Initializes the cache with the content in the given collection.
	 * 
	 * @param adapterCollection
	 *            The collection of adapters to be stored in the cache.
	 */
	public void initialize(final Collection<T> adapterCollection) {
		if (adapterCollection == null) {
			throw new IllegalArgumentException("Adapter collection is null.");
		}
		if (adapterCollection.contains(null)) {
			throw new IllegalArgumentException(
			      "Adapter collection contains null.");
		}
		// This must run before the write lock is taken, because checkInitialized acquires the read
		// lock and the lock cannot be upgraded.
		this.checkInitialized();
		lock.writeLock().lock();
		try {
			// Only the persisted id set is reset. adapterMap keeps its entries, so every id in the
			// collection must be absent from the map.
			this.rootIdSet.clear();
			long elementId;
			for (final T adapter : adapterCollection) {
				elementId = adapter.getElementId();
				// All ids are checked before anything is inserted, so a clash with the map leaves
				// the map unchanged. Two adapters in the collection with the same id are not
				// rejected; the later one is stored.
				if (this.adapterMap.containsKey(elementId)) {
					final String msg =
					      "The cache knows already another adapter with the id "
					            + elementId;
					throw new IllegalArgumentException(msg);
				}
			}
			for (final T adapter : adapterCollection) {
				elementId = adapter.getElementId();
				this.adapterMap.put(elementId, adapter);
				this.rootIdSet.addId(elementId);
				// Unlike addAdapterCollection, this path reports each id to the object factory
				// service as loaded.
				this.objectFactoryService.notifyLoadedId(elementId);
			}
			// There is one persistence write per call, made after all ids have been added.
			this.persistence.notifyChange(this.rootId.longValue(),
			      this.getClassName(), this.rootIdSet);
		} finally {
			lock.writeLock().unlock();
		}
	}

	/**
	 * Returns the class name of the class that is specified in this instance.
	 * 
	 * @return The class name of the class that is specified in this instance.
	 */
	private String getClassName() {
		return this.adapterClass.getSimpleName();
	}

	/**
	 * Checks if this cache is initialized.
	 * If not an exception is thrown.
	 */
	private void checkInitialized() {
		lock.readLock().lock();
		try {
			if (!this.initialized) {
				throw new IllegalStateException(
				      "Adapter cache not initialized.");
			}
		} finally {
			lock.readLock().unlock();
		}
	}

	/** {@inheritDoc} */
	@Override
	public void addAdapter(final T adapter) {
		if (adapter == null) {
			throw new IllegalArgumentException("Adapter is null.");
		}
		// The check runs outside the write lock. initialized is only ever set once, from false to
		// true.
		this.checkInitialized();
		lock.writeLock().lock();
		try {
			final long elementId = adapter.getElementId();
			if (this.adapterMap.containsKey(elementId)) {
				final String msg =
				      "The cache knows already another adapter with the id "
				            + elementId;
				throw new IllegalArgumentException(msg);
			}
			// The map and the persisted id set are updated together so that they stay in step.
			this.adapterMap.put(Long.valueOf(elementId), adapter);
			this.rootIdSet.addId(elementId);
			this.persistence.notifyChange(this.rootId.longValue(),
			      this.getClassName(), this.rootIdSet);
		} finally {
			lock.writeLock().unlock();
		}
	}

	@Override
	public void addAdapterCollection(final Collection<T> adapterCollection) {
		if (adapterCollection == null) {
			throw new IllegalArgumentException("Adapter collection is null.");
		}
		if (adapterCollection.contains(null)) {
			throw new IllegalArgumentException(
			      "Adapter collection contains null.");
		}
		this.checkInitialized();
		lock.writeLock().lock();
		try {
			long elementId;
			for (final T adapter : adapterCollection) {
				elementId = adapter.getElementId();
				if (this.adapterMap.containsKey(elementId)) {
					final String msg =
					      "The cache knows already another adapter with the id "
					            + elementId;
					throw new IllegalArgumentException(msg);
				}
			}
			for (final T adapter : adapterCollection) {
				elementId = adapter.getElementId();
				this.adapterMap.put(elementId, adapter);
				this.rootIdSet.addId(elementId);
			}
			// There is a single persistence write for the whole collection.
			this.persistence.notifyChange(this.rootId.longValue(),
			      this.getClassName(), this.rootIdSet);
		} finally {
			lock.writeLock().unlock();
		}
	}

	/** {@inheritDoc} */
	@Override
	public T getAdapter(final long elementId) {
		this.checkInitialized();
		lock.readLock().lock();
		try {
			return this.adapterMap.get(elementId);
		} finally {
			lock.readLock().unlock();
		}
	}

	/** {@inheritDoc} */
	@Override
	public Map<Long, T> getAdapterMap(
	      final Collection<Long> elementIdCollection) {
		if (elementIdCollection == null) {
			throw new IllegalArgumentException(
			      "Element id collection is null.");
		}
		if (elementIdCollection.contains(null)) {
			throw new IllegalArgumentException(
			      "Element id collection contains null.");
		}
		this.checkInitialized();
		lock.readLock().lock();
		try {
			final Map<Long, T> resultMap = new HashMap<Long, T>();
			for (final Long elementId : elementIdCollection) {
				// Absent ids are mapped to null rather than left out.
				resultMap.put(elementId, this.adapterMap.get(elementId));
			}
			return resultMap;
		} finally {
			lock.readLock().unlock();
		}
	}

	/** {@inheritDoc} */
	@Override
	public Map<Long, T> getAdapterMap() {
		this.checkInitialized();
		lock.readLock().lock();
		try {
			return new HashMap<Long, T>(this.adapterMap);
		} finally {
			lock.readLock().unlock();
		}
	}

	/** {@inheritDoc} */
	@Override
	public Set<T> getAdapterSet() {
		this.checkInitialized();
		lock.readLock().lock();
		try {
			return new HashSet<T>(this.adapterMap.values());
		} finally {
			lock.readLock().unlock();
		}
	}

	/** {@inheritDoc} */
	@Override
	public List<T> getAdapterList() {
		this.checkInitialized();
		lock.readLock().lock();
		try {
			return new ArrayList<T>(this.adapterMap.values());
		} finally {
			lock.readLock().unlock();
		}
	}

	/** {@inheritDoc} */
	@Override
	public Set<Long> getAdapterIds() {
		this.checkInitialized();
		lock.readLock().lock();
		try {
			return new HashSet<Long>(this.adapterMap.keySet());
		} finally {
			lock.readLock().unlock();
		}
	}

	/** {@inheritDoc} */
	@Override
	public void removeAdapter(final long elementId) {
		this.checkInitialized();
		lock.writeLock().lock();
		try {
			// Removing an unknown id still writes the root id set to persistence.
			this.adapterMap.remove(Long.valueOf(elementId));
			this.rootIdSet.removeId(elementId);
			this.persistence.notifyChange(this.rootId.longValue(),
			      this.getClassName(), this.rootIdSet);
		} finally {
			lock.writeLock().unlock();
		}
	}

	@Override
	public void removeAdapter(T adapter) {
		// A null adapter is ignored here, whereas addAdapter throws for null.
		if (adapter != null)
			removeAdapter(adapter.getElementId());
	}

	/** {@inheritDoc} */
	@Override
	public void removeAdapterIds(final Collection<Long> elementIdCollection) {
		if (elementIdCollection == null) {
			throw new IllegalArgumentException(
			      "Element id collection is null.");
		}
		if (elementIdCollection.contains(null)) {
			throw new IllegalArgumentException(
			      "Element id collection contains null.");
		}
		this.checkInitialized();
		lock.writeLock().lock();
		try {
			for (final Long elementId : elementIdCollection) {
				this.adapterMap.remove(elementId);
				this.rootIdSet.removeId(elementId);
			}
			this.persistence.notifyChange(this.rootId.longValue(),
			      this.getClassName(), this.rootIdSet);
		} finally {
			lock.writeLock().unlock();
		}
	}

	@Override
	public void removeAdapterCollection(final Collection<T> adapterCollection) {
		if (adapterCollection == null) {
			throw new IllegalArgumentException("Adapter collection is null.");
		}
		if (adapterCollection.contains(null)) {
			throw new IllegalArgumentException(
			      "Adapter collection contains null.");
		}
		this.checkInitialized();
		lock.writeLock().lock();
		try {
			for (final T adapter : adapterCollection) {
				final long elementId = adapter.getElementId();
				this.adapterMap.remove(Long.valueOf(elementId));
				this.rootIdSet.removeId(elementId);
			}
			this.persistence.notifyChange(this.rootId.longValue(),
			      this.getClassName(), this.rootIdSet);
		} finally {
			lock.writeLock().unlock();
		}
	}

	/**
	 * Replaces the id of a saved element.
	 * If no element for the old id is available nothing is done.
	 * 
	 * @param oldElementId
	 *            The old element id.
	 * @param newElementId
	 *            The new element id.
	 */
	public void replaceId(final long oldElementId, final long newElementId) {
		this.checkInitialized();
		lock.writeLock().lock();
		try {
			// The check comes before the removal, so a clash leaves the old entry in place.
			// replaceId(5, 5) with 5 present therefore throws.
			if (this.adapterMap.containsKey(newElementId)) {
				final String msg =
				      "The cache knows already another adapter with the id "
				            + newElementId;
				throw new IllegalArgumentException(msg);
			}
			final T removedElement = this.adapterMap.remove(oldElementId);
			// The old id is dropped from the id set even when no adapter was stored under it.
			// Persistence is written in either case.
			this.rootIdSet.removeId(oldElementId);
			if (removedElement != null) {
				this.adapterMap.put(Long.valueOf(newElementId), removedElement);
				this.rootIdSet.addId(newElementId);
			}
			this.persistence.notifyChange(this.rootId.longValue(),
			      this.getClassName(), this.rootIdSet);
		} finally {
			lock.writeLock().unlock();
		}
	}

	/** {@inheritDoc} */
	@Override
	public boolean containsId(final long elementId) {
		// This does not check initialization. Before initialize it returns false, and containsIds
		// returns an empty set.
		lock.readLock().lock();
		try {
			return this.adapterMap.containsKey(elementId);
		} finally {
			lock.readLock().unlock();
		}
	}

	/** {@inheritDoc} */
	@Override
	public Set<Long> containsIds(final Collection<Long> elementIdCollection) {
		if (elementIdCollection == null) {
			throw new IllegalArgumentException(
			      "Element id collection is null.");
		}
		if (elementIdCollection.contains(null)) {
			throw new IllegalArgumentException(
			      "Element id collection contains null.");
		}
		lock.readLock().lock();
		try {
			final Set<Long> resultSet = new HashSet<Long>();
			for (final Long elementId : elementIdCollection) {
				if (this.adapterMap.containsKey(elementId)) {
					resultSet.add(elementId);
				}
			}
			return resultSet;
		} finally {
			lock.readLock().unlock();
		}
	}

}
