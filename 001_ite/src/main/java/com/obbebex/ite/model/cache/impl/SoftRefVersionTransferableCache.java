/*
 * Keeps an in-memory layer over a delegate VersionTransferableCache, holding versioned
 * transferables by version ID and indexing element IDs, version numbers, timestamps and outlinks.
 * The constructor fills the indexes synchronously from the delegate and then preloads the latest
 * versions in the background. Stores land in a strong map and schedule this object on the
 * executor; run() writes them to the delegate in batches and then moves them to a soft-reference
 * map. Reads check the strong map, then the soft map, and only then the delegate. One shared
 * read-write lock guards every map, including those inside each VersionHelper.
 */
package com.obbebex.ite.model.cache.impl;

import com.obbebex.ite.common.util.BidirectionalMap;
import com.obbebex.ite.common.util.MapHelper;
import com.obbebex.ite.common.util.NullSafeHelper;
import com.obbebex.ite.common.util.SetHelper;
import com.obbebex.ite.common.util.SoftReferenceMap;
import com.obbebex.ite.model.cache.api.CacheOutlinkExtension;
import com.obbebex.ite.model.cache.api.VersionTransferableCache;
import com.obbebex.ite.model.common.api.exception.BugException;
import com.obbebex.ite.versioning.server.api.VersionMetaData;
import com.obbebex.ite.versioning.server.api.VersionTransferable;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

public class SoftRefVersionTransferableCache<T extends VersionTransferable> implements VersionTransferableCache<T>,
		Runnable {

	/**
	 * Upper bound handed to SetHelper.getCounted when run() picks the next batch of unsaved
	 * versions to write to the delegate.
	 */
	private static final int SAVE_COUNT = 20;
	private final ExecutorService executorService;

	/**
	 * Slower backing store that holds the persistent copy; IDs, outlinks and extensions are read
	 * from it at startup or forwarded to it.
	 */
	protected final VersionTransferableCache<T> delegateCache;

	/**
	 * Single reentrant lock shared by the cache and every VersionHelper, so helper calls made
	 * while the cache holds the write lock simply re-enter it.
	 */
	protected final ReadWriteLock lock;
	/**
	 * Versions already saved to the delegate or loaded from it; the garbage collector may drop
	 * these, after which loadVersion fetches them again from the delegate.
	 */
	protected final SoftReferenceMap<Long, T> softMap;
	/**
	 * Versions stored here but not yet written to the delegate; they stay strongly held until
	 * run() saves them, and close() flushes whatever is left.
	 */
	private final Map<Long, T> hardMap;

	/**
	 * Both indexes point to the same VersionHelper objects: one entry per element, and one entry
	 * per version that refers back to its element's helper.
	 */
	private final Map<Long, VersionHelper> elementIdHelperMap;
	private final Map<Long, VersionHelper> versionIdHelperMap;

	/**
	 * Greatest value of getTime over all versions seen at startup or stored later; stays null
	 * while no version has been seen.
	 */
	private Long largestTimestamp;

	// type -> (outlink ID -> version IDs)
	private final Map<String, Map<Long, Set<Long>>> outlinkMap;

	/**
	 * Per-element index from internal version number to version ID (both ways), from version ID to
	 * timestamp, and the ID of the version with the highest number.
	 */
	private final class VersionHelper {
		private final long elementId;
		private final BidirectionalMap<Integer, Long> versionNumberIdMap = new BidirectionalMap<Integer, Long>();
		private final Map<Long, Long> versionIdTimestampMap = new HashMap<Long, Long>();
		private long latestVersionId;
		private int maxVersionNumber;

		public VersionHelper(T transferable) {
			this(transferable.getId(), transferable.getVersionId(), transferable.getVersionMetaData()
					.getInternalVersionNumber(), getTime(transferable));
		}

		/**
		 * Starts the index with one version, which is by definition the latest.
		 */
		public VersionHelper(long elementId, long versionId, int versionNumber, long timestamp) {
			this.elementId = elementId;
			this.latestVersionId = versionId;
			this.maxVersionNumber = versionNumber;
			versionNumberIdMap.put(versionNumber, versionId);
			versionIdTimestampMap.put(versionId, timestamp);
		}

		public void add(T transferable) {
			final long elementId = transferable.getId();
			final long versionId = transferable.getVersionId();
			final int versionNumber = transferable.getVersionMetaData().getInternalVersionNumber();
			final long timestamp = getTime(transferable);

			add(elementId, versionId, versionNumber, timestamp);
		}

		/**
		 * Rejects a version of another element. If the number already maps to a different ID, that
		 * ID is replaced. A number equal to or above the current maximum makes this ID the latest:
		 * with maximum 3, adding number 3 under a new ID makes it latest, while adding number 2
		 * leaves the latest unchanged.
		 */
		public void add(long elementId, long versionId, int versionNumber, long timestamp) {
			if (this.elementId != elementId) {
				throw new IllegalArgumentException("Wrong element id");
			}

			lock.writeLock().lock();
			try {
				if (versionNumberIdMap.containsKey(versionNumber)) {
					Long oldVersionId = versionNumberIdMap.getForward(versionNumber);
					if (!NullSafeHelper.equals(versionId, oldVersionId)) {
						versionNumberIdMap.remove(versionNumber);
						versionNumberIdMap.put(versionNumber, versionId);
					}
				}
				else {
					versionNumberIdMap.put(versionNumber, versionId);
				}

				if (versionNumber >= maxVersionNumber) {
					latestVersionId = versionId;
					maxVersionNumber = versionNumber;
				}

				versionIdTimestampMap.put(versionId, timestamp);
			}
			finally {
				lock.writeLock().unlock();
			}
		}

		public long getElementId() {
			return elementId;
		}

		public long getLatestVersionId() {
			lock.readLock().lock();
			try {
				return latestVersionId;
			}
			finally {
				lock.readLock().unlock();
			}
		}

		/**
		 * Returns IDs ordered by ascending version number, not by ID; numbers {3, 1, 2} give the
		 * IDs of 1, 2, 3 in that order. The list is a read-only copy.
		 */
		public List<Long> getVersionIdList() {
			lock.readLock().lock();
			try {
				List<Integer> versionNumberList = new ArrayList<Integer>(versionNumberIdMap.getKeySet());

				Collections.sort(versionNumberList);

				List<Long> versionIdList = new ArrayList<Long>(versionNumberList.size());
				for (Integer versionNumber : versionNumberList) {
					Long versionId = versionNumberIdMap.getForward(versionNumber);
					versionIdList.add(versionId);
				}

				return Collections.unmodifiableList(versionIdList);
			}
			finally {
				lock.readLock().unlock();
			}
		}

		public Set<Long> getVersionIdSet() {
			lock.readLock().lock();
			try {
				return new HashSet<Long>(versionNumberIdMap.getValueSet());
			}
			finally {
				lock.readLock().unlock();
			}
		}

		public Long getVersionId(int versionNumber) {
			lock.readLock().lock();
			try {
				return versionNumberIdMap.getForward(versionNumber);
			}
			finally {
				lock.readLock().unlock();
			}
		}

		// returns true if the element has no versions left
		public boolean remove(long versionId) {
			lock.writeLock().lock();
			try {
				Integer versionNumber = versionNumberIdMap.getReverse(versionId);
				if (versionNumber != null) {
					versionNumberIdMap.remove(versionNumber);
					versionIdTimestampMap.remove(versionId);

					if (maxVersionNumber == versionNumber) {
						maxVersionNumber = -1;
						for (Integer number : versionNumberIdMap.getKeySet()) {
							maxVersionNumber = Math.max(maxVersionNumber, number);
						}

						Long vid = versionNumberIdMap.getForward(maxVersionNumber);
						if (vid != null) {
							latestVersionId = vid;
						}

						return vid == null;
					}
				}
			}
			finally {
				lock.writeLock().unlock();
			}

			return false;
		}

		/**
		 * Builds a new map from version ID to version number by walking the values of the two-way
		 * map and looking each one up in reverse.
		 */
		public Map<Long, Integer> getVersionIdAndNumberMap() {
			lock.readLock().lock();
			try {
				Map<Long, Integer> resultMap = new HashMap<Long, Integer>();
				Set<Long> versionIdSet = versionNumberIdMap.getValueSet();
				for (Long versionId : versionIdSet) {
					Integer versionNumber = versionNumberIdMap.getReverse(versionId);
					resultMap.put(versionId, versionNumber);
				}

				return resultMap;
			}
			finally {
				lock.readLock().unlock();
			}
		}

		public Integer getVersionNumber(long versionId) {
			lock.readLock().lock();
			try {
				return versionNumberIdMap.getReverse(versionId);
			}
			finally {
				lock.readLock().unlock();
			}
		}

		public List<Integer> getVersionNumberList() {
			lock.readLock().lock();
			try {
				List<Integer> versionNumberList = new ArrayList<Integer>(versionNumberIdMap.getKeySet());
				Collections.sort(versionNumberList);
				return Collections.unmodifiableList(versionNumberList);
			}
			finally {
				lock.readLock().unlock();
			}
		}

		public Map<Integer, Long> getVersionNumberAndIdMap() {
			lock.readLock().lock();
			try {
				Map<Integer, Long> resultMap = new HashMap<Integer, Long>();
				Set<Integer> versionNumberSet = versionNumberIdMap.getKeySet();
				for (Integer versionNumber : versionNumberSet) {
					Long versionId = versionNumberIdMap.getForward(versionNumber);
					resultMap.put(versionNumber, versionId);
				}

				return resultMap;
			}
			finally {
				lock.readLock().unlock();
			}
		}

		/**
		 * Copy, so callers can merge it without holding the lock.
		 */
		public Map<Long, Long> getVersionIdAndTimestampMap() {
			lock.readLock().lock();
			try {
				return new HashMap<Long, Long>(versionIdTimestampMap);
			}
			finally {
				lock.readLock().unlock();
			}
		}

		public Long getTimestamp(long versionId) {
			lock.readLock().lock();
			try {
				return versionIdTimestampMap.get(versionId);
			}
			finally {
				lock.readLock().unlock();
			}
		}
	}

	/**
	 * Both arguments are required. initHelperMaps runs before the preload task is submitted, so
	 * the indexes are complete before any background loading starts.
	 */
	public SoftRefVersionTransferableCache(VersionTransferableCache<T> delegateCache, ExecutorService executorService) {
		if (delegateCache == null) {
			throw new NullPointerException();
		}
		if (executorService == null) {
			throw new NullPointerException();
		}

		this.delegateCache = delegateCache;
		this.executorService = executorService;

		lock = new ReentrantReadWriteLock();
		softMap = new SoftReferenceMap<Long, T>();
		hardMap = new HashMap<Long, T>();
		elementIdHelperMap = new HashMap<Long, VersionHelper>();
		versionIdHelperMap = new HashMap<Long, VersionHelper>();
		outlinkMap = new HashMap<String, Map<Long, Set<Long>>>();
		largestTimestamp = null;

		// load version and element IDs
		initHelperMaps();

		// start loading elements in background
		preloadTransferables();
	}

	/**
	 * Saves any still-unsaved versions to the delegate before clearing both maps and closing the
	 * delegate, all under the write lock so run() cannot move entries in between.
	 */
	public void close() {
		lock.writeLock().lock();
		try {
			if (!hardMap.isEmpty()) {
				delegateCache.store(new ArrayList<T>(hardMap.values()));
			}
			softMap.clear();
			hardMap.clear();
			delegateCache.close();
		}
		finally {
			lock.writeLock().unlock();
		}
	}

	public boolean containsElementId(long elementId) {
		lock.readLock().lock();
		try {
			return elementIdHelperMap.containsKey(elementId);
		}
		finally {
			lock.readLock().unlock();
		}
	}

	/**
	 * Returns the subset of the given element IDs that this cache knows; unknown IDs are left out
	 * and an empty input gives an empty set.
	 */
	public Set<Long> containsElementIds(Set<Long> elementIdSet) {
		lock.readLock().lock();
		try {
			final Set<Long> resultSet = new HashSet<Long>();
			for (Long elementId : elementIdSet) {
				if (elementIdHelperMap.containsKey(elementId)) {
					resultSet.add(elementId);
				}
			}

			return resultSet;
		}
		finally {
			lock.readLock().unlock();
		}
	}

	public boolean containsVersionId(long versionId) {
		lock.readLock().lock();
		try {
			return versionIdHelperMap.containsKey(versionId);
		}
		finally {
			lock.readLock().unlock();
		}
	}

	public Set<Long> containsVersionIds(Set<Long> versionIdSet) {
		lock.readLock().lock();
		try {
			final Set<Long> resultSet = new HashSet<Long>();
			for (Long versionId : versionIdSet) {
				if (versionIdHelperMap.containsKey(versionId)) {
					resultSet.add(versionId);
				}
			}

			return resultSet;
		}
		finally {
			lock.readLock().unlock();
		}
	}

	/**
	 * Clears every local map and then the delegate. largestTimestamp is not touched here.
	 */
	public void deleteAll() {
		lock.writeLock().lock();
		try {
			hardMap.clear();
			softMap.clear();
			elementIdHelperMap.clear();
			versionIdHelperMap.clear();
			outlinkMap.clear();

			delegateCache.deleteAll();
		}
		finally {
			lock.writeLock().unlock();
		}
	}

	/**
	 * For every version of the element, the stored object is loaded (from the delegate if need be)
	 * so its outlinks can be withdrawn from outlinkMap before the version disappears from all
	 * local maps. loadVersion is called while the write lock is held, which the reentrant lock
	 * allows. Unknown elements return without touching the delegate.
	 */
	public void deleteElement(long elementId) {
		lock.writeLock().lock();
		try {
			VersionHelper helper = elementIdHelperMap.get(elementId);
			if (helper == null) {
				return;
			}

			List<Long> versionIdList = helper.getVersionIdList();
			for (Long versionId : versionIdList) {
				// get old transferable and resolve old outlinks
				T oldTransferable = loadVersion(versionId);
				handleOutlinks(oldTransferable, null);

				versionIdHelperMap.remove(versionId);
				hardMap.remove(versionId);
				softMap.remove(versionId);
			}

			elementIdHelperMap.remove(elementId);

			delegateCache.deleteElement(elementId);
		}
		finally {
			lock.writeLock().unlock();
		}
	}

	/**
	 * Same per-version cleanup as deleteElement for each known element; the delegate then receives
	 * the whole input set in one call, unknown IDs included.
	 */
	public void deleteElements(Set<Long> elementIdSet) {
		lock.writeLock().lock();
		try {
			for (Long elementId : elementIdSet) {
				VersionHelper helper = elementIdHelperMap.get(elementId);
				if (helper == null) {
					continue;
				}

				List<Long> versionIdList = helper.getVersionIdList();
				for (Long versionId : versionIdList) {
					// get old transferable and resolve old outlinks
					T oldTransferable = loadVersion(versionId);
					handleOutlinks(oldTransferable, null);

					versionIdHelperMap.remove(versionId);
					hardMap.remove(versionId);
					softMap.remove(versionId);
				}

				elementIdHelperMap.remove(elementId);
			}

			delegateCache.deleteElements(elementIdSet);
		}
		finally {
			lock.writeLock().unlock();
		}
	}

	/**
	 * helper.remove reports whether the element has no versions left, and only then is the element
	 * entry dropped; deleting the only version of an element therefore removes the element as
	 * well.
	 */
	public void deleteVersion(long versionId) {
		lock.writeLock().lock();
		try {
			VersionHelper helper = versionIdHelperMap.get(versionId);
			if (helper == null) {
				return;
			}

			// get old transferable and resolve old outlinks
			T oldTransferable = loadVersion(versionId);
			handleOutlinks(oldTransferable, null);

			boolean elementOk = helper.remove(versionId);
			if (elementOk) {
				elementIdHelperMap.remove(helper.getElementId());
			}

			versionIdHelperMap.remove(versionId);
			hardMap.remove(versionId);
			softMap.remove(versionId);

			delegateCache.deleteVersion(versionId);
		}
		finally {
			lock.writeLock().unlock();
		}
	}

	/**
	 * Applies the deleteVersion steps to each known ID under one write lock, then forwards the
	 * whole set to the delegate once.
	 */
	public void deleteVersions(Set<Long> versionIdSet) {
		lock.writeLock().lock();
		try {
			for (Long versionId : versionIdSet) {
				VersionHelper helper = versionIdHelperMap.get(versionId);
				if (helper == null) {
					continue;
				}

				// get old transferable and resolve old outlinks
				T oldTransferable = loadVersion(versionId);
				handleOutlinks(oldTransferable, null);

				boolean elementOk = helper.remove(versionId);
				if (elementOk) {
					elementIdHelperMap.remove(helper.getElementId());
				}

				versionIdHelperMap.remove(versionId);
				hardMap.remove(versionId);
				softMap.remove(versionId);
			}

			delegateCache.deleteVersions(versionIdSet);
		}
		finally {
			lock.writeLock().unlock();
		}
	}

	public Set<Long> getAllElementIds() {
		lock.readLock().lock();
		try {
			HashSet<Long> clone = new HashSet<Long>(elementIdHelperMap.keySet());
			return Collections.unmodifiableSet(clone);
		}
		finally {
			lock.readLock().unlock();
		}
	}

	/**
	 * Inverts the helpers into a map from version ID to element ID, walking each element's version
	 * list.
	 */
	public Map<Long, Long> getAllVersionAndElementIds() {
		lock.readLock().lock();
		try {
			Map<Long, Long> resultMap = new HashMap<Long, Long>();
			for (VersionHelper helper : elementIdHelperMap.values()) {
				List<Long> versionIdList = helper.getVersionIdList();
				Long elementId = helper.getElementId();
				for (Long versionId : versionIdList) {
					resultMap.put(versionId, elementId);
				}
			}

			return resultMap;
		}
		finally {
			lock.readLock().unlock();
		}
	}

	public Set<Long> getAllVersionIds() {
		lock.readLock().lock();
		try {
			HashSet<Long> clone = new HashSet<Long>(versionIdHelperMap.keySet());
			return Collections.unmodifiableSet(clone);
		}
		finally {
			lock.readLock().unlock();
		}
	}

	/**
	 * Merges the per-element copies; version IDs are distinct across elements, so nothing is
	 * overwritten.
	 */
	public Map<Long, Long> getAllVersionIdsAndTimestamps() {
		lock.readLock().lock();
		try {
			Map<Long, Long> resultMap = new HashMap<Long, Long>();
			for (VersionHelper helper : elementIdHelperMap.values()) {
				Map<Long, Long> map = helper.getVersionIdAndTimestampMap();
				resultMap.putAll(map);
			}

			return resultMap;
		}
		finally {
			lock.readLock().unlock();
		}
	}

	public Map<Long, Integer> getAllVersionIdsAndNumbers() {
		lock.readLock().lock();
		try {
			Map<Long, Integer> resultMap = new HashMap<Long, Integer>();
			for (VersionHelper helper : elementIdHelperMap.values()) {
				Map<Long, Integer> map = helper.getVersionIdAndNumberMap();
				resultMap.putAll(map);
			}

			return resultMap;
		}
		finally {
			lock.readLock().unlock();
		}
	}

	public Long getElementId(long versionId) {
		lock.readLock().lock();
		try {
			VersionHelper helper = versionIdHelperMap.get(versionId);
			if (helper == null) {
				return null;
			}

			return helper.getElementId();
		}
		finally {
			lock.readLock().unlock();
		}
	}

	public Long getLargestTimestamp() {
		lock.readLock().lock();
		try {
			return largestTimestamp;
		}
		finally {
			lock.readLock().unlock();
		}
	}

	/**
	 * Passed straight to the delegate, without the lock.
	 */
	public Class<T> getTransferableClass() {
		return delegateCache.getTransferableClass();
	}

	public Long getVersionId(long elementId, int versionNumber) {
		lock.readLock().lock();
		try {
			VersionHelper helper = elementIdHelperMap.get(elementId);
			if (helper == null) {
				return null;
			}

			return helper.getVersionId(versionNumber);
		}
		finally {
			lock.readLock().unlock();
		}
	}

	public List<Long> getVersionIds(long elementId) {
		lock.readLock().lock();
		try {
			VersionHelper helper = elementIdHelperMap.get(elementId);
			if (helper == null) {
				return null;
			}

			return helper.getVersionIdList();
		}
		finally {
			lock.readLock().unlock();
		}
	}

	/**
	 * Loads the whole object, possibly from the delegate, just to read its metadata; returns null
	 * for an unknown version.
	 */
	public VersionMetaData getVersionMetaData(long versionId) {
		T version = loadVersion(versionId);
		if (version != null) {
			return version.getVersionMetaData();
		}

		return null;
	}

	/**
	 * Loads every version of the element and sorts their metadata with the comparator published by
	 * DerbyVersionTransferableCache. An unknown element yields an empty list.
	 */
	public List<VersionMetaData> getVersionMetaDataList(long elementId) {
		Map<Long, T> versions = loadVersions(elementId);
		List<VersionMetaData> versionMetaDataList = new ArrayList<VersionMetaData>(versions.size());
		for (T version : versions.values()) {
			if (version == null) {
				throw new BugException("Missing version: elementId = " + elementId);
			}
			versionMetaDataList.add(version.getVersionMetaData());
		}

		Collections.sort(versionMetaDataList, DerbyVersionTransferableCache.VERSION_META_DATA_COMPARATOR);

		return versionMetaDataList;
	}

	public Integer getVersionNumber(long versionId) {
		lock.readLock().lock();
		try {
			VersionHelper helper = versionIdHelperMap.get(versionId);
			if (helper == null) {
				return null;
			}

			return helper.getVersionNumber(versionId);
		}
		finally {
			lock.readLock().unlock();
		}
	}

	public List<Integer> getVersionNumbers(long elementId) {
		lock.readLock().lock();
		try {
			VersionHelper helper = elementIdHelperMap.get(elementId);
			if (helper == null) {
				return null;
			}

			return helper.getVersionNumberList();
		}
		finally {
			lock.readLock().unlock();
		}
	}

	public Map<Integer, Long> getVersionNumbersAndIds(long elementId) {
		lock.readLock().lock();
		try {
			VersionHelper helper = elementIdHelperMap.get(elementId);
			if (helper == null) {
				return null;
			}

			return helper.getVersionNumberAndIdMap();
		}
		finally {
			lock.readLock().unlock();
		}
	}

	public Long getVersionTimestamp(long versionId) {
		lock.readLock().lock();
		try {
			VersionHelper helper = versionIdHelperMap.get(versionId);
			if (helper == null) {
				return null;
			}

			return helper.getTimestamp(versionId);
		}
		finally {
			lock.readLock().unlock();
		}
	}

	/**
	 * Versions this cache does not know are absent from the result rather than mapped to null.
	 */
	public Map<Long, Long> getVersionTimestamps(Set<Long> versionIdSet) {
		lock.readLock().lock();
		try {
			Map<Long, Long> resultMap = new HashMap<Long, Long>();
			for (Long versionId : versionIdSet) {
				VersionHelper helper = versionIdHelperMap.get(versionId);
				if (helper != null) {
					Long timestamp = helper.getTimestamp(versionId);
					resultMap.put(versionId, timestamp);
				}
			}

			return resultMap;
		}
		finally {
			lock.readLock().unlock();
		}
	}

	public boolean isOpen() {
		return delegateCache.isOpen();
	}

	/**
	 * Collects one latest version ID per element and loads them in a single batch.
	 */
	public Map<Long, T> loadAllLatestVersions() {
		Set<Long> versionIdSet = getLatestVersionIds();
		return loadVersions(versionIdSet);
	}

	public Set<Long> getLatestVersionIds() {
		final Set<Long> versionIdSet = new HashSet<Long>();
		lock.readLock().lock();
		try {
			// Each helper contributes exactly one ID, the version with the highest number.
			for (VersionHelper helper : elementIdHelperMap.values()) {
				long versionId = helper.getLatestVersionId();
				versionIdSet.add(versionId);
			}

			return versionIdSet;
		}
		finally {
			lock.readLock().unlock();
		}
	}

	/**
	 * IDs are copied under the read lock so loadVersions works on a fixed set even if versions are
	 * added or removed meanwhile.
	 */
	public Map<Long, T> loadAllVersions() {
		Set<Long> versionIdSet;
		lock.readLock().lock();
		try {
			versionIdSet = new HashSet<Long>(versionIdHelperMap.keySet());
		}
		finally {
			lock.readLock().unlock();
		}

		return loadVersions(versionIdSet);
	}

	/**
	 * Finds the ID under the read lock and releases it before loading, because loadVersion may
	 * need the write lock.
	 */
	public T loadLatestVersion(long elementId) {
		Long versionId;
		lock.readLock().lock();
		try {
			VersionHelper helper = elementIdHelperMap.get(elementId);
			if (helper == null) {
				return null;
			}

			versionId = helper.getLatestVersionId();
			if (versionId == null) {
				return null;
			}
		}
		finally {
			lock.readLock().unlock();
		}

		return loadVersion(versionId);
	}

	@SuppressWarnings("unchecked")
	public T loadVersion(long versionId) {
		// try soft and hard referenced objects
		lock.readLock().lock();
		try {
			if (!versionIdHelperMap.containsKey(versionId)) {
				return null;
			}

			T transferable = hardMap.get(versionId);
			if (transferable != null) {
				return transferable;
			}

			transferable = softMap.get(versionId);
			if (transferable != null) {
				return transferable;
			}
		}
		finally {
			lock.readLock().unlock();
		}

		// load from delegate cache
		// and add to soft referenced objects
		lock.writeLock().lock();
		try {
			// check again
			if (!versionIdHelperMap.containsKey(versionId)) {
				return null;
			}

			T transferable = hardMap.get(versionId);
			if (transferable != null) {
				return transferable;
			}

			transferable = softMap.get(versionId);
			if (transferable != null) {
				return transferable;
			}

			// A delegate miss returns null and is not recorded, so the next call will ask the
			// delegate again.
			transferable = delegateCache.loadVersion(versionId);
			if (transferable != null) {
				softMap.put(versionId, transferable);
			}

			return transferable;
		}
		finally {
			lock.writeLock().unlock();
		}
	}

	public T loadVersion(long elementId, int internalVersionNumber) {
		Long versionId;
		lock.readLock().lock();
		try {
			VersionHelper helper = elementIdHelperMap.get(elementId);
			if (helper == null) {
				return null;
			}

			versionId = helper.getVersionId(internalVersionNumber);
			if (versionId == null) {
				return null;
			}
		}
		finally {
			lock.readLock().unlock();
		}

		return loadVersion(versionId);
	}

	@SuppressWarnings("unchecked")
	public Map<Long, T> loadVersions(Set<Long> versionIdSet) {
		final Map<Long, T> resultMap = new HashMap<Long, T>();

		final Set<Long> searchDeepIds = new HashSet<Long>();
		lock.readLock().lock();
		try {
			for (Long versionId : versionIdSet) {
				if (!versionIdHelperMap.containsKey(versionId)) {
					continue;
				}

				T transferable = hardMap.get(versionId);
				if (transferable != null) {
					resultMap.put(versionId, transferable);
					continue;
				}

				transferable = softMap.get(versionId);
				if (transferable != null) {
					resultMap.put(versionId, transferable);
					continue;
				}

				searchDeepIds.add(versionId);
			}
		}
		finally {
			lock.readLock().unlock();
		}

		// load from delegate cache
		// and add to soft referenced objects
		if (searchDeepIds.isEmpty()) {
			return resultMap;
		}

		lock.writeLock().lock();
		try {
			// Walks the whole input again, not just searchDeepIds, because entries may have
			// changed since the read lock was released. A version the delegate cannot load is put
			// as null. getVersionMetaDataList turns that into a BugException.
			for (Long versionId : versionIdSet) {
				if (!versionIdHelperMap.containsKey(versionId)) {
					continue;
				}

				T transferable = hardMap.get(versionId);
				if (transferable != null) {
					resultMap.put(versionId, transferable);
					continue;
				}

				transferable = softMap.get(versionId);
				if (transferable == null) {
					transferable = delegateCache.loadVersion(versionId);
					if (transferable != null) {
						softMap.put(versionId, transferable);
					}
				}

				resultMap.put(versionId, transferable);
			}

			return resultMap;
		}
		finally {
			lock.writeLock().unlock();
		}
	}

	/**
	 * Unknown elements give an immutable empty map.
	 */
	public Map<Long, T> loadVersions(long elementId) {
		Set<Long> versionIdSet;
		lock.readLock().lock();
		try {
			final VersionHelper helper = elementIdHelperMap.get(elementId);
			if (helper == null) {
				return Collections.emptyMap();
			}

			versionIdSet = helper.getVersionIdSet();
		}
		finally {
			lock.readLock().unlock();
		}

		return loadVersions(versionIdSet);
	}

	/**
	 * The previous object under this version ID, if any, is loaded first so handleOutlinks can
	 * diff its outlinks against the new ones. The new object goes into the strong map and the
	 * indexes; the executor is notified only after the write lock is released.
	 */
	public void store(T transferable) {
		lock.writeLock().lock();
		try {
			final long versionId = transferable.getVersionId();

			// get old transferable and resolve old outlinks
			T oldTransferable = loadVersion(versionId);
			handleOutlinks(oldTransferable, transferable);

			long timestamp = getTime(transferable);

			// maps & info
			hardMap.put(versionId, transferable);
			addHelper(transferable);
			largestTimestamp = NullSafeHelper.max(largestTimestamp, timestamp);
		}
		finally {
			lock.writeLock().unlock();
		}

		// notify executor
		notifyNewHardElement();
	}

	/**
	 * Computes, per outlink type, the difference between the old and new outlink ID sets and
	 * updates outlinkMap from outlink ID to linking version IDs. With old {5, 7} and new {7, 9},
	 * this version is removed from the set for 5, added to the set for 9, and the set for 7 is
	 * left alone. A null old object means a fresh store; a null new object means a delete, so
	 * every old outlink is removed. Both null throws.
	 */
	private void handleOutlinks(T oldTransferable, T newTransferable) {
		if (newTransferable == null && oldTransferable == null) {
			throw new NullPointerException();
		}

		// get version ID
		final Long versionId;
		if (newTransferable != null) {
			versionId = newTransferable.getVersionId();

			// check version ID
			if (oldTransferable != null && oldTransferable.getVersionId() != newTransferable.getVersionId()) {
				throw new BugException("Different version ids for outlink handling: " + versionId + " - "
						+ oldTransferable.getVersionId());
			}
		}
		else {
			versionId = oldTransferable.getVersionId();
		}

		// get outlinks
		final List<CacheOutlinkExtension<T>> extensions = getCacheOutlinkExtensions();
		final Map<String, Set<Long>> oldOutlinks = getOutlinks(extensions, oldTransferable);
		final Map<String, Set<Long>> newOutlinks = getOutlinks(extensions, newTransferable);

		// process all types
		final Set<String> typeSet = new HashSet<String>();
		typeSet.addAll(oldOutlinks.keySet());
		typeSet.addAll(newOutlinks.keySet());
		for (String type : typeSet) {
			Set<Long> oldIds = oldOutlinks.get(type);
			Set<Long> newIds = newOutlinks.get(type);
			final Set<Long> emptySet = Collections.emptySet();
			oldIds = oldIds != null ? oldIds : emptySet;
			newIds = newIds != null ? newIds : emptySet;

			Set<Long> allOutlinks = new HashSet<Long>();
			allOutlinks.addAll(oldIds);
			allOutlinks.addAll(newIds);

			for (Long outlink : allOutlinks) {
				boolean isOld = oldIds.contains(outlink);
				boolean isNew = newIds.contains(outlink);

				if (isOld) {
					if (!isNew) {
						// outlink is only old: remove
						Map<Long, Set<Long>> subMap = outlinkMap.get(type);
						if (subMap != null) {
							Set<Long> subSet = subMap.get(outlink);
							if (subSet != null) {
								// The set is emptied but left in place; resolveOutlinkVersionIds
								// treats an empty set the same as a missing one.
								subSet.remove(versionId);
							}
						}
					}
				}
				else {
					if (isNew) {
						// outlink is only new: add
						Map<Long, Set<Long>> subMap = MapHelper.getOrCreateSubMap(outlinkMap, type);
						Set<Long> subSet = MapHelper.getOrCreateSubSet(subMap, outlink);
						subSet.add(versionId);
					}
					else {
						// Neither old nor new?!
						throw new BugException("No information for outlink " + outlink);
					}
				}
			}
		}
	}

	/**
	 * Asks each extension for its type and the IDs this transferable links to, copying the IDs
	 * into a new set. When two extensions report the same type, the later one in the list replaces
	 * the earlier. With no extensions or a null transferable, an immutable empty map is returned.
	 */
	private Map<String, Set<Long>> getOutlinks(List<CacheOutlinkExtension<T>> extensions, T transferable) {
		if (extensions.isEmpty() || transferable == null) {
			return Collections.emptyMap();
		}

		Map<String, Set<Long>> resultMap = new HashMap<String, Set<Long>>();
		for (CacheOutlinkExtension<T> extension : extensions) {
			String outlinkType = extension.getOutlinkType();
			Set<Long> outlinkIds = extension.getOutlinkIds(transferable);
			resultMap.put(outlinkType, new HashSet<Long>(outlinkIds));
		}

		return resultMap;
	}

	/**
	 * Creates the element's helper on its first version or extends the existing one, then points
	 * the version ID at that helper.
	 */
	private void addHelper(T transferable) {
		final Long elementId = transferable.getId();
		final Long versionId = transferable.getVersionId();

		VersionHelper helper = elementIdHelperMap.get(elementId);
		if (helper == null) {
			helper = new VersionHelper(transferable);
			elementIdHelperMap.put(elementId, helper);
		}
		else {
			helper.add(transferable);
		}

		versionIdHelperMap.put(versionId, helper);
	}

	/**
	 * Same steps as store(T) for each non-null element under one write lock; null elements are
	 * skipped. The executor is notified once for the whole batch, even when the collection is
	 * empty.
	 */
	public void store(Collection<? extends T> transferableSet) {
		lock.writeLock().lock();
		try {
			for (T transferable : transferableSet) {
				if (transferable != null) {
					final long versionId = transferable.getVersionId();

					// get old transferable and resolve old outlinks
					T oldTransferable = loadVersion(versionId);
					handleOutlinks(oldTransferable, transferable);

					long timestamp = getTime(transferable);

					// maps & info
					hardMap.put(versionId, transferable);
					addHelper(transferable);
					largestTimestamp = NullSafeHelper.max(largestTimestamp, timestamp);
				}
			}
		}
		finally {
			lock.writeLock().unlock();
		}

		// notify executor
		notifyNewHardElement();
	}

	/**
	 * Each notification queues another run(); several runs may overlap, and the identity check in
	 * run() keeps them from moving the same object twice.
	 */
	private void notifyNewHardElement() {
		executorService.submit(this);
	}

	/**
	 * Drains the strong map: each round picks a batch of IDs, writes those objects to the delegate
	 * under the read lock, then under the write lock moves each saved object to the soft map. The
	 * loop ends when the strong map is empty. If the delegate store throws, stored stays false,
	 * nothing is moved, and the exception ends this run with the objects still in the strong map.
	 */
	public void run() {
		// notified over new hard reference
		lock.readLock().lock();
		try {
			// Quick exit when an earlier run already saved everything, without entering the loop.
			if (hardMap.isEmpty()) {
				return;
			}
		}
		finally {
			lock.readLock().unlock();
		}

		while (true) {
			final Map<Long, T> transferableMap = new HashMap<Long, T>();
			boolean stored = false;
			try {
				lock.readLock().lock();
				try {
					if (hardMap.isEmpty()) {
						return;
					}

					Set<Long> versionIds = SetHelper.getCounted(hardMap.keySet(), SAVE_COUNT);
					for (Long versionId : versionIds) {
						T transferable = hardMap.get(versionId);
						if (transferable != null) {
							transferableMap.put(versionId, transferable);
						}
					}
					// store at delegate while the read lock keeps deletes out
					if (!transferableMap.isEmpty()) {
						delegateCache.store(transferableMap.values());
						stored = true;
					}
				}
				finally {
					lock.readLock().unlock();
				}
			}
			finally {
				if (!transferableMap.isEmpty() && stored) {
					lock.writeLock().lock();
					try {
						// move saved elements to soft referenced objects
						for (Map.Entry<Long, T> entry : transferableMap.entrySet()) {
							Long versionId = entry.getKey();
							T transferable = entry.getValue();
							// Identity check: if store put a newer object under this id before this
							// write lock was taken, the newer one stays in hardMap for the next
							// round, and the older copy is not moved to softMap.
							if (hardMap.get(versionId) == transferable) {
								hardMap.remove(versionId);
								// Any soft entry left by an earlier load is removed before the
								// saved object is put in its place.
								if (softMap.contains(versionId)) {
									softMap.remove(versionId);
								}
								softMap.put(versionId, transferable);
							}
						}
					}
					finally {
						lock.writeLock().unlock();
					}
				}
			}
		}
	}

	/**
	 * Loads the delegate's latest versions on the executor and puts them into the soft map, so the
	 * first reads can be served from memory. loadVersion ignores soft entries whose ID is not in
	 * the index.
	 */
	private void preloadTransferables() {
		executorService.submit(new Runnable() {
			public void run() {
				final Map<Long, T> map = delegateCache.loadAllLatestVersions();
				lock.writeLock().lock();
				try {
					for (Map.Entry<Long, T> entry : map.entrySet()) {
						Long versionId = entry.getKey();
						T transferable = entry.getValue();
						softMap.put(versionId, transferable);
					}
				}
				finally {
					lock.writeLock().unlock();
				}
			}
		});
	}

	/**
	 * Rebuilds both helper indexes, largestTimestamp and outlinkMap from the delegate. Each
	 * version ID from the first map is looked up in the number and timestamp maps, so the delegate
	 * is expected to report all three for the same versions; the number and timestamp are unboxed
	 * directly.
	 */
	private void initHelperMaps() {
		lock.writeLock().lock();
		try {
			Map<Long, Long> versionAndElementIds = delegateCache.getAllVersionAndElementIds();
			Map<Long, Integer> versionIdsAndNumbers = delegateCache.getAllVersionIdsAndNumbers();
			Map<Long, Long> versionIdsAndTimestamps = delegateCache.getAllVersionIdsAndTimestamps();
			for (Long versionId : versionAndElementIds.keySet()) {
				Long elementId = versionAndElementIds.get(versionId);
				Integer versionNumber = versionIdsAndNumbers.get(versionId);
				long timestamp = versionIdsAndTimestamps.get(versionId).longValue();

				VersionHelper helper = elementIdHelperMap.get(elementId);
				if (helper == null) {
					helper = new VersionHelper(elementId, versionId, versionNumber, timestamp);
					elementIdHelperMap.put(elementId, helper);
				}
				else {
					helper.add(elementId, versionId, versionNumber, timestamp);
				}

				versionIdHelperMap.put(versionId, helper);

				largestTimestamp = NullSafeHelper.max(largestTimestamp, timestamp);
			}

			// Outlinks come precomputed from the delegate, so objects do not need to be loaded at
			// startup to rebuild them.
			Map<String, Map<Long, Set<Long>>> loadedOutlinks = delegateCache.resolveAllOutlinks();
			outlinkMap.putAll(loadedOutlinks);
		}
		finally {
			lock.writeLock().unlock();
		}
	}

	// outlink handling
	public List<CacheOutlinkExtension<T>> getCacheOutlinkExtensions() {
		return delegateCache.getCacheOutlinkExtensions();
	}

	public void registerCacheOutlinkExtension(CacheOutlinkExtension<T> cacheExtension) {
		delegateCache.registerCacheOutlinkExtension(cacheExtension);
	}

	public void unregisterCacheOutlinkExtension(CacheOutlinkExtension<T> cacheExtension) {
		delegateCache.unregisterCacheOutlinkExtension(cacheExtension);
	}

	/**
	 * Reverse lookup: returns the elements owning the versions that link to the given ID under
	 * this type. Several linking versions of one element collapse to a single element ID.
	 * resolveOutlinkVersionIds takes the read lock again, which the reentrant lock allows.
	 */
	public Set<Long> resolveOutlinkElementIds(String type, long id) {
		if (type == null) {
			throw new NullPointerException();
		}

		lock.readLock().lock();
		try {
			final Set<Long> versionIds = resolveOutlinkVersionIds(type, id);
			if (versionIds.isEmpty()) {
				return Collections.emptySet();
			}

			Set<Long> resultSet = new HashSet<Long>();
			for (Long versionId : versionIds) {
				VersionHelper helper = versionIdHelperMap.get(versionId);
				if (helper == null) {
					throw new BugException("Outlink with missing version id: " + versionId);
				}

				resultSet.add(helper.getElementId());
			}

			return resultSet;
		}
		finally {
			lock.readLock().unlock();
		}
	}

	/**
	 * Like resolveOutlinkElementIds but keeps each linking version ID, mapped to its element ID.
	 */
	public Map<Long, Long> resolveOutlinkIds(String type, long id) {
		if (type == null) {
			throw new NullPointerException();
		}

		lock.readLock().lock();
		try {
			final Set<Long> versionIds = resolveOutlinkVersionIds(type, id);
			if (versionIds.isEmpty()) {
				return Collections.emptyMap();
			}

			Map<Long, Long> resultMap = new HashMap<Long, Long>(versionIds.size());
			for (Long versionId : versionIds) {
				VersionHelper helper = versionIdHelperMap.get(versionId);
				if (helper == null) {
					throw new BugException("Outlink with missing version id: " + versionId);
				}

				resultMap.put(versionId, helper.getElementId());
			}

			return resultMap;
		}
		finally {
			lock.readLock().unlock();
		}
	}

	/**
	 * Returns a read-only copy, so later changes to outlinkMap do not show through to the caller.
	 */
	public Set<Long> resolveOutlinkVersionIds(String type, long id) {
		if (type == null) {
			throw new NullPointerException();
		}

		lock.readLock().lock();
		try {
			Map<Long, Set<Long>> subMap = outlinkMap.get(type);
			if (subMap == null) {
				return Collections.emptySet();
			}

			Set<Long> set = subMap.get(id);
			if (set == null || set.isEmpty()) {
				return Collections.emptySet();
			}

			return Collections.unmodifiableSet(new HashSet<Long>(set));
		}
		finally {
			lock.readLock().unlock();
		}
	}

	/**
	 * Deep copy: both the inner maps and their ID sets are new, so callers cannot change
	 * outlinkMap through the result.
	 */
	public Map<String, Map<Long, Set<Long>>> resolveAllOutlinks() {
		lock.readLock().lock();
		try {
			Map<String, Map<Long, Set<Long>>> cloneMap = new HashMap<String, Map<Long, Set<Long>>>(outlinkMap.size());
			for (Map.Entry<String, Map<Long, Set<Long>>> entry : outlinkMap.entrySet()) {
				cloneMap.put(entry.getKey(), clone(entry.getValue()));
			}

			return cloneMap;
		}
		finally {
			lock.readLock().unlock();
		}
	}

	private static Map<Long, Set<Long>> clone(Map<Long, Set<Long>> source) {
		Map<Long, Set<Long>> clone = new HashMap<Long, Set<Long>>(source.size());
		for (Map.Entry<Long, Set<Long>> entry : source.entrySet()) {
			clone.put(entry.getKey(), new HashSet<Long>(entry.getValue()));
		}

		return clone;
	}

	/**
	 * A missing or empty type gives an immutable empty map; otherwise a deep copy is returned.
	 */
	public Map<Long, Set<Long>> resolveAllOutlinks(String type) {
		lock.readLock().lock();
		try {
			Map<Long, Set<Long>> map = outlinkMap.get(type);
			if (map == null || map.isEmpty()) {
				return Collections.emptyMap();
			}

			return clone(map);
		}
		finally {
			lock.readLock().unlock();
		}
	}

	/**
	 * Timestamp of a version: the later of its version date and modification date, e.g. version
	 * 1000 and modification 1500 give 1500. When the modification date is missing, the version
	 * date alone is used.
	 */
	protected static long getTime(VersionTransferable transferable) {
		VersionMetaData versionMetaData = transferable.getVersionMetaData();
		Date versionDate = versionMetaData.getVersionDate();
		Date modificationDate = versionMetaData.getModificationDate();

		if (versionDate == null || modificationDate == null) {
			return versionDate.getTime();
		}

		return Math.max(versionDate.getTime(), modificationDate.getTime());
	}
}
