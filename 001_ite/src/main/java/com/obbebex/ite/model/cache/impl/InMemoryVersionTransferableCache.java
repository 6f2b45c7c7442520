/*
 * Keeps versioned transferables entirely in memory, indexed by version id, with per-element
 * version bookkeeping and a reverse index of outlinks. Each stored transferable goes into hardMap
 * under its version id. One VersionHelper per element records version number to id, timestamps and
 * the latest version, and is reachable both by element id and by each of its version ids. On every
 * store or delete, handleOutlinks compares the outlinks that the registered CacheOutlinkExtension
 * instances report for the old and new copy, and updates outlinkMap, which maps an outlink type
 * and a target id to the version ids pointing at it. All maps, including those inside each
 * VersionHelper, are guarded by one ReentrantReadWriteLock, while the extension list uses the
 * object's own monitor.
 */
package com.obbebex.ite.model.cache.impl;

import com.obbebex.ite.common.util.BidirectionalMap;
import com.obbebex.ite.common.util.MapHelper;
import com.obbebex.ite.common.util.NullSafeHelper;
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
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

/**
 * Generic over the transferable type; transferableClass is only kept and handed back by
 * getTransferableClass, never used for checks.
 */
public class InMemoryVersionTransferableCache<T extends VersionTransferable> implements VersionTransferableCache<T> {

    /**
     * Per-element version index. One instance is shared by the element's entry in
     * elementIdHelperMap and by one entry per version in versionIdHelperMap, so both maps must be
     * updated together. It has no lock of its own and uses the outer lock, so its methods also run
     * inside the outer write-locked sections.
     */
    private final class VersionHelper {

        private final long elementId;

        /**
         * Version number to version id and back. A number maps to one id, so storing a new id
         * under an existing number displaces the old version.
         */
        private final BidirectionalMap<Integer, Long> versionNumberIdMap = new BidirectionalMap<Integer, Long>();

        /**
         * Timestamp from getTime per version id; entries are removed together with the number
         * mapping.
         */
        private final Map<Long, Long> versionIdTimestampMap = new HashMap<Long, Long>();

        /**
         * Id of the version holding maxVersionNumber. It is refreshed only when a version with an
         * equal or higher number is added, or when the maximum is removed.
         */
        private long latestVersionId;

        /**
         * Highest version number present; set to -1 when remove finds no versions left.
         */
        private int maxVersionNumber;

        /**
         * Seeds a helper with the first version of an element, deriving the timestamp through the
         * outer getTime.
         */
        public VersionHelper(T transferable) {
            this(transferable.getId(), transferable.getVersionId(), transferable.getVersionMetaData()
                .getInternalVersionNumber(), getTime(transferable));
        }

        /**
         * Records the single initial version as both the maximum and the latest, without taking
         * the lock; in this file it is only created inside addHelper, where the outer write lock
         * is already held.
         */
        public VersionHelper(long elementId, long versionId, int versionNumber, long timestamp) {
            this.elementId = elementId;
            this.latestVersionId = versionId;
            this.maxVersionNumber = versionNumber;
            this.versionNumberIdMap.put(versionNumber, versionId);
            this.versionIdTimestampMap.put(versionId, timestamp);
        }

        /**
         * Reads id, version id, internal version number and timestamp from the transferable and
         * forwards them to the primitive overload.
         */
        public void add(T transferable) {
            long elementId = transferable.getId();
            long versionId = transferable.getVersionId();
            int versionNumber = transferable.getVersionMetaData().getInternalVersionNumber();
            long timestamp = getTime(transferable);
            add(elementId, versionId, versionNumber, timestamp);
        }

        public void add(long elementId, long versionId, int versionNumber, long timestamp) {
            // Rejects a version of another element; this check runs before the lock is taken.
            if (this.elementId != elementId) {
                throw new IllegalArgumentException("Wrong element id");
            }
            // The write lock is reentrant, so this also works when called from store, which
            // already holds it.
            lock.writeLock().lock();
            try {
                // Same version number already known: if it points to a different version id, the
                // old version is evicted everywhere, i.e. from this helper, the outlink index,
                // versionIdHelperMap and hardMap. Storing the same id again leaves the mapping
                // alone and only refreshes its timestamp below.
                if (this.versionNumberIdMap.containsKey(versionNumber)) {
                    Long oldVersionId = this.versionNumberIdMap.getForward(versionNumber);
                    if (!NullSafeHelper.equals(versionId, oldVersionId)) {
                        this.versionNumberIdMap.remove(versionNumber);
                        this.versionNumberIdMap.put(versionNumber, versionId);
                        this.versionIdTimestampMap.remove(oldVersionId);
                        // The old copy is loaded before versionIdHelperMap loses its entry,
                        // because loadVersion returns null once that entry is gone; a null result
                        // skips the outlink cleanup.
                        T oldTransferable = loadVersion(oldVersionId);
                        if (oldTransferable != null) {
                            handleOutlinks(oldTransferable, null);
                        }
                        versionIdHelperMap.remove(oldVersionId);
                        hardMap.remove(oldVersionId);
                    }
                }
                else {
                    this.versionNumberIdMap.put(versionNumber, versionId);
                }
                // Greater-or-equal, so a replacement at the current maximum number also moves
                // latestVersionId. Example: numbers 1 and 2 with 2 as max; adding id 300 as number
                // 2 replaces the old id and makes 300 the latest.
                if (versionNumber >= this.maxVersionNumber) {
                    this.latestVersionId = versionId;
                    this.maxVersionNumber = versionNumber;
                }
                // Recorded on every call, also when the same version id is stored again, so the
                // latest store's timestamp wins.
                this.versionIdTimestampMap.put(versionId, timestamp);
            }
            finally {
                lock.writeLock().unlock();
            }
        }

        public long getElementId() {
            return this.elementId;
        }

        public long getLatestVersionId() {
            lock.readLock().lock();
            try {
                return this.latestVersionId;
            }
            finally {
                lock.readLock().unlock();
            }
        }

        /**
         * Version ids ordered by ascending version number, returned as an unmodifiable copy.
         * Example: numbers 3 and 1 mapping to ids 30 and 10 give [10, 30].
         */
        public List<Long> getVersionIdList() {
            lock.readLock().lock();
            try {
                List<Integer> versionNumberList = new ArrayList<Integer>(this.versionNumberIdMap.getKeySet());
                Collections.sort(versionNumberList);
                List<Long> versionIdList = new ArrayList<Long>(versionNumberList.size());
                for (Integer versionNumber : versionNumberList) {
                    Long versionId = this.versionNumberIdMap.getForward(versionNumber);
                    versionIdList.add(versionId);
                }
                return Collections.unmodifiableList(versionIdList);
            }
            finally {
                lock.readLock().unlock();
            }
        }

        /**
         * Mutable, unordered copy; callers may change it without touching the helper.
         */
        public Set<Long> getVersionIdSet() {
            lock.readLock().lock();
            try {
                return new HashSet<Long>(this.versionNumberIdMap.getValueSet());
            }
            finally {
                lock.readLock().unlock();
            }
        }

        /**
         * Null when this element has no version with that number.
         */
        public Long getVersionId(int versionNumber) {
            lock.readLock().lock();
            try {
                return this.versionNumberIdMap.getForward(versionNumber);
            }
            finally {
                lock.readLock().unlock();
            }
        }

        /**
         * @return true in case the transferable has no more versions and can be removed from the element
         *         id helper map
         */
        public boolean remove(long versionId) {
            lock.writeLock().lock();
            try {
                // Reverse lookup; an unknown version id leaves everything unchanged and returns
                // false.
                Integer versionNumber = this.versionNumberIdMap.getReverse(versionId);
                if (versionNumber != null) {
                    this.versionNumberIdMap.remove(versionNumber);
                    this.versionIdTimestampMap.remove(versionId);
                    // Only removing the current maximum requires a rescan; removing an older
                    // version keeps latestVersionId and returns false.
                    if (this.maxVersionNumber == versionNumber) {
                        // Starts below any stored number so an empty key set leaves -1. Example:
                        // numbers {1, 3}, removing 3 rescans {1}, giving max 1 and latest set to
                        // its id; removing the last version leaves -1, getForward(-1) yields null
                        // and the method returns true.
                        this.maxVersionNumber = -1;
                        Set<Integer> versionNumberSet = this.versionNumberIdMap.getKeySet();
                        for (Integer vn : versionNumberSet) {
                            this.maxVersionNumber = Math.max(this.maxVersionNumber, vn);
                        }
                        Long latestId = this.versionNumberIdMap.getForward(this.maxVersionNumber);
                        // When nothing is left, latestVersionId keeps the removed id; callers drop
                        // the whole helper on a true result.
                        if (latestId != null) {
                            this.latestVersionId = latestId;
                        }
                        /*
                         * No version left: the element has to be removed from the map now.
                         */
                        return latestId == null;
                    }
                }
                return false;
            }
            finally {
                lock.writeLock().unlock();
            }
        }

        /**
         * Version id to number, built by a reverse lookup per id into a fresh mutable HashMap on
         * each call.
         */
        public Map<Long, Integer> getVersionIdAndNumberMap() {
            lock.readLock().lock();
            try {
                Map<Long, Integer> resultMap = new HashMap<Long, Integer>();
                Set<Long> versionIdSet = this.versionNumberIdMap.getValueSet();
                for (Long versionId : versionIdSet) {
                    Integer versionNumber = this.versionNumberIdMap.getReverse(versionId);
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
                return this.versionNumberIdMap.getReverse(versionId);
            }
            finally {
                lock.readLock().unlock();
            }
        }

        /**
         * Ascending version numbers as an unmodifiable copy.
         */
        public List<Integer> getVersionNumberList() {
            lock.readLock().lock();
            try {
                List<Integer> versionNumberList = new ArrayList<Integer>(this.versionNumberIdMap.getKeySet());
                Collections.sort(versionNumberList);
                return Collections.unmodifiableList(versionNumberList);
            }
            finally {
                lock.readLock().unlock();
            }
        }

        /**
         * Forward mapping copied into a new, unordered HashMap.
         */
        public Map<Integer, Long> getVersionNumberAndIdMap() {
            lock.readLock().lock();
            try {
                Map<Integer, Long> resultMap = new HashMap<Integer, Long>();
                Set<Integer> versionNumberSet = this.versionNumberIdMap.getKeySet();
                for (Integer versionNumber : versionNumberSet) {
                    Long versionId = this.versionNumberIdMap.getForward(versionNumber);
                    resultMap.put(versionNumber, versionId);
                }
                return resultMap;
            }
            finally {
                lock.readLock().unlock();
            }
        }

        /**
         * Copy, so callers can merge or alter it outside the lock, as
         * getAllVersionIdsAndTimestamps does.
         */
        public Map<Long, Long> getVersionIdAndTimestampMap() {
            lock.readLock().lock();
            try {
                return new HashMap<Long, Long>(this.versionIdTimestampMap);
            }
            finally {
                lock.readLock().unlock();
            }
        }

        /**
         * Null when the version id has no timestamp in this helper.
         */
        public Long getTimestamp(long versionId) {
            lock.readLock().lock();
            try {
                return this.versionIdTimestampMap.get(versionId);
            }
            finally {
                lock.readLock().unlock();
            }
        }

    }

    /**
     * The one lock for every map here and in each VersionHelper; protected, so visible to
     * subclasses.
     */
    protected final ReadWriteLock lock;

    /**
     * Version id to stored transferable; emptied by close while the helper maps stay.
     */
    private final Map<Long, T> hardMap;

    /**
     * Element id to that element's helper; an element disappears when its last version is deleted.
     */
    private final Map<Long, VersionHelper> elementIdHelperMap;

    /**
     * Version id to the helper of its element; used to test whether a version is known and to find
     * its element.
     */
    private final Map<Long, VersionHelper> versionIdHelperMap;

    /**
     * Largest getTime value over all stored transferables; null until the first store and not
     * lowered by deletes.
     */
    private Long largestTimestamp;

    /**
     * Outlink type, then target id, then the set of version ids whose transferable links to that
     * target. Only handleOutlinks changes it, and sets can remain empty after removals.
     */
    private final Map<String, Map<Long, Set<Long>>> outlinkMap;

    private final Class<T> transferableClass;

    /**
     * Set to false only by close.
     */
    private boolean open;

    /**
     * Registered extensions, guarded by this object's monitor rather than by lock;
     * registerCacheOutlinkExtension keeps duplicates out.
     */
    private final List<CacheOutlinkExtension<T>> extensionList;

    public InMemoryVersionTransferableCache(Class<T> transferableClass) {
        super();
        this.transferableClass = transferableClass;
        this.lock = new ReentrantReadWriteLock();
        this.hardMap = new HashMap<Long, T>();
        this.elementIdHelperMap = new HashMap<Long, VersionHelper>();
        this.versionIdHelperMap = new HashMap<Long, InMemoryVersionTransferableCache<T>.VersionHelper>();
        this.outlinkMap = new HashMap<String, Map<Long, Set<Long>>>();
        this.extensionList = new LinkedList<CacheOutlinkExtension<T>>();
        this.largestTimestamp = null;
        this.open = true;
    }

    @Override
    public void close() {
        // Only the stored transferables are dropped; element and version bookkeeping and outlinks
        // remain, so containsVersionId can still report true while loadVersion returns null.
        lock.writeLock().lock();
        try {
            this.hardMap.clear();
            this.open = false;
        }
        finally {
            lock.writeLock().unlock();
        }
    }

    @Override
    public boolean containsElementId(long elementId) {
        lock.readLock().lock();
        try {
            return this.elementIdHelperMap.containsKey(elementId);
        }
        finally {
            lock.readLock().unlock();
        }
    }

    @Override
    public Set<Long> containsElementIds(Set<Long> elementIdSet) {
        lock.readLock().lock();
        try {
            Set<Long> resultSet = new HashSet<Long>();
            for (Long elementId : elementIdSet) {
                if (this.elementIdHelperMap.containsKey(elementId)) {
                    resultSet.add(elementId);
                }
            }
            return resultSet;
        }
        finally {
            lock.readLock().unlock();
        }
    }

    @Override
    public boolean containsVersionId(long versionId) {
        lock.readLock().lock();
        try {
            return this.versionIdHelperMap.containsKey(versionId);
        }
        finally {
            lock.readLock().unlock();
        }
    }

    @Override
    public Set<Long> containsVersionIds(Set<Long> versionIdSet) {
        lock.readLock().lock();
        try {
            Set<Long> resultSet = new HashSet<Long>();
            for (Long versionId : versionIdSet) {
                if (this.versionIdHelperMap.containsKey(versionId)) {
                    resultSet.add(versionId);
                }
            }
            return resultSet;
        }
        finally {
            lock.readLock().unlock();
        }
    }

    @Override
    public void deleteAll() {
        // Clears all four maps; largestTimestamp, the open flag and the registered extensions are
        // kept.
        lock.writeLock().lock();
        try {
            this.hardMap.clear();
            this.elementIdHelperMap.clear();
            this.versionIdHelperMap.clear();
            this.outlinkMap.clear();
        }
        finally {
            lock.writeLock().unlock();
        }
    }

    @Override
    public void deleteElement(long elementId) {
        lock.writeLock().lock();
        try {
            // Each version's outlinks are removed before its versionIdHelperMap entry, because
            // loadVersion needs that entry to return the copy.
            VersionHelper helper = this.elementIdHelperMap.get(elementId);
            if (helper != null) {
                // The helper's own maps are not cleaned; the helper is discarded as a whole after
                // the loop.
                List<Long> versionIdList = helper.getVersionIdList();
                for (Long versionId : versionIdList) {
                    T oldTransferable = loadVersion(versionId);
                    handleOutlinks(oldTransferable, null);
                    this.versionIdHelperMap.remove(versionId);
                    this.hardMap.remove(versionId);
                }
                this.elementIdHelperMap.remove(elementId);
            }
        }
        finally {
            lock.writeLock().unlock();
        }
    }

    @Override
    public void deleteElements(Set<Long> elementIdSet) {
        lock.writeLock().lock();
        try {
            for (Long elementId : elementIdSet) {
                VersionHelper helper = this.elementIdHelperMap.get(elementId);
                if (helper != null) {
                    List<Long> versionIdList = helper.getVersionIdList();
                    for (Long versionId : versionIdList) {
                        T oldTransferable = loadVersion(versionId);
                        handleOutlinks(oldTransferable, null);
                        this.versionIdHelperMap.remove(versionId);
                        this.hardMap.remove(versionId);
                    }
                    this.elementIdHelperMap.remove(elementId);
                }
            }
        }
        finally {
            lock.writeLock().unlock();
        }
    }

    @Override
    public void deleteVersion(long versionId) {
        lock.writeLock().lock();
        try {
            // Outlinks are removed while the version can still be loaded; helper.remove then
            // updates the element's bookkeeping and reports whether the element has no versions
            // left.
            VersionHelper helper = this.versionIdHelperMap.get(versionId);
            if (helper != null) {
                T oldTransferable = loadVersion(versionId);
                handleOutlinks(oldTransferable, null);
                if (helper.remove(versionId)) {
                    this.elementIdHelperMap.remove(helper.getElementId());
                }
                this.versionIdHelperMap.remove(versionId);
                this.hardMap.remove(versionId);
            }
        }
        finally {
            lock.writeLock().unlock();
        }
    }

    @Override
    public void deleteVersions(Set<Long> versionIdSet) {
        lock.writeLock().lock();
        try {
            for (Long versionId : versionIdSet) {
                VersionHelper helper = this.versionIdHelperMap.get(versionId);
                if (helper != null) {
                    T oldTransferable = loadVersion(versionId);
                    handleOutlinks(oldTransferable, null);
                    if (helper.remove(versionId)) {
                        this.elementIdHelperMap.remove(helper.getElementId());
                    }
                    this.versionIdHelperMap.remove(versionId);
                    this.hardMap.remove(versionId);
                }
            }
        }
        finally {
            lock.writeLock().unlock();
        }
    }

    @Override
    public Set<Long> getAllElementIds() {
        lock.readLock().lock();
        try {
            HashSet<Long> clone = new HashSet<Long>(this.elementIdHelperMap.keySet());
            return Collections.unmodifiableSet(clone);
        }
        finally {
            lock.readLock().unlock();
        }
    }

    @Override
    public Map<Long, Long> getAllVersionAndElementIds() {
        lock.readLock().lock();
        try {
            Map<Long, Long> resultMap = new HashMap<Long, Long>();
            for (VersionHelper helper : this.elementIdHelperMap.values()) {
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

    @Override
    public Set<Long> getAllVersionIds() {
        lock.readLock().lock();
        try {
            HashSet<Long> clone = new HashSet<Long>(this.versionIdHelperMap.keySet());
            return Collections.unmodifiableSet(clone);
        }
        finally {
            lock.readLock().unlock();
        }
    }

    @Override
    public Map<Long, Long> getAllVersionIdsAndTimestamps() {
        lock.readLock().lock();
        try {
            Map<Long, Long> resultMap = new HashMap<Long, Long>();
            for (VersionHelper helper : this.elementIdHelperMap.values()) {
                Map<Long, Long> map = helper.getVersionIdAndTimestampMap();
                resultMap.putAll(map);
            }
            return resultMap;
        }
        finally {
            lock.readLock().unlock();
        }
    }

    @Override
    public Map<Long, Integer> getAllVersionIdsAndNumbers() {
        lock.readLock().lock();
        try {
            Map<Long, Integer> resultMap = new HashMap<Long, Integer>();
            for (VersionHelper helper : this.elementIdHelperMap.values()) {
                Map<Long, Integer> map = helper.getVersionIdAndNumberMap();
                resultMap.putAll(map);
            }
            return resultMap;
        }
        finally {
            lock.readLock().unlock();
        }
    }

    @Override
    public Long getElementId(long versionId) {
        lock.readLock().lock();
        try {
            VersionHelper helper = this.versionIdHelperMap.get(versionId);
            if (helper == null) {
                return null;
            }
            return helper.getElementId();
        }
        finally {
            lock.readLock().unlock();
        }
    }

    @Override
    public Long getLargestTimestamp() {
        lock.readLock().lock();
        try {
            return this.largestTimestamp;
        }
        finally {
            lock.readLock().unlock();
        }
    }

    @Override
    public Class<T> getTransferableClass() {
        return this.transferableClass;
    }

    @Override
    public Long getVersionId(long elementId, int versionNumber) {
        lock.readLock().lock();
        try {
            VersionHelper helper = this.elementIdHelperMap.get(elementId);
            if (helper == null) {
                return null;
            }
            return helper.getVersionId(versionNumber);
        }
        finally {
            lock.readLock().unlock();
        }
    }

    @Override
    public List<Long> getVersionIds(long elementId) {
        lock.readLock().lock();
        try {
            VersionHelper helper = this.elementIdHelperMap.get(elementId);
            if (helper == null) {
                return null;
            }
            return helper.getVersionIdList();
        }
        finally {
            lock.readLock().unlock();
        }
    }

    @Override
    public VersionMetaData getVersionMetaData(long versionId) {
        T version = loadVersion(versionId);
        if (version != null) {
            return version.getVersionMetaData();
        }
        return null;
    }

    @Override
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

    @Override
    public Integer getVersionNumber(long versionId) {
        lock.readLock().lock();
        try {
            VersionHelper helper = this.versionIdHelperMap.get(versionId);
            if (helper == null) {
                return null;
            }
            return helper.getVersionNumber(versionId);
        }
        finally {
            lock.readLock().unlock();
        }
    }

    @Override
    public List<Integer> getVersionNumbers(long elementId) {
        lock.readLock().lock();
        try {
            VersionHelper helper = this.elementIdHelperMap.get(elementId);
            if (helper == null) {
                return null;
            }
            return helper.getVersionNumberList();
        }
        finally {
            lock.readLock().unlock();
        }
    }

    @Override
    public Map<Integer, Long> getVersionNumbersAndIds(long elementId) {
        lock.readLock().lock();
        try {
            VersionHelper helper = this.elementIdHelperMap.get(elementId);
            if (helper == null) {
                return null;
            }
            return helper.getVersionNumberAndIdMap();
        }
        finally {
            lock.readLock().unlock();
        }
    }

    @Override
    public Long getVersionTimestamp(long versionId) {
        lock.readLock().lock();
        try {
            VersionHelper helper = this.versionIdHelperMap.get(versionId);
            if (helper == null) {
                return null;
            }
            return helper.getTimestamp(versionId);
        }
        finally {
            lock.readLock().unlock();
        }
    }

    @Override
    public Map<Long, Long> getVersionTimestamps(Set<Long> versionIdSet) {
        lock.readLock().lock();
        try {
            Map<Long, Long> resultMap = new HashMap<Long, Long>();
            for (Long versionId : versionIdSet) {
                VersionHelper helper = this.versionIdHelperMap.get(versionId);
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

    @Override
    public boolean isOpen() {
        lock.writeLock().lock();
        try {
            return this.open;
        }
        finally {
            lock.writeLock().unlock();
        }
    }

    @Override
    public Map<Long, T> loadAllLatestVersions() {
        Set<Long> versionIdSet = getLatestVersionIds();
        return loadVersions(versionIdSet);
    }

    @Override
    public Set<Long> getLatestVersionIds() {
        Set<Long> versionIdSet = new HashSet<Long>();
        lock.readLock().lock();
        try {
            for (VersionHelper helper : this.elementIdHelperMap.values()) {
                long versionId = helper.getLatestVersionId();
                versionIdSet.add(versionId);
            }
            return versionIdSet;
        }
        finally {
            lock.readLock().unlock();
        }
    }

    @Override
    public Map<Long, T> loadAllVersions() {
        Set<Long> versionIdSet;
        lock.readLock().lock();
        try {
            versionIdSet = new HashSet<Long>(this.versionIdHelperMap.keySet());
        }
        finally {
            lock.readLock().unlock();
        }
        return loadVersions(versionIdSet);
    }

    @Override
    public T loadLatestVersion(long elementId) {
        Long versionId;
        lock.readLock().lock();
        try {
            VersionHelper helper = this.elementIdHelperMap.get(elementId);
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

    @Override
    public T loadVersion(long versionId) {
        lock.readLock().lock();
        try {
            if (!this.versionIdHelperMap.containsKey(versionId)) {
                return null;
            }
            return this.hardMap.get(versionId);
        }
        finally {
            lock.readLock().unlock();
        }
    }

    @Override
    public T loadVersion(long elementId, int internalVersionNumber) {
        Long versionId;
        lock.readLock().lock();
        try {
            VersionHelper helper = this.elementIdHelperMap.get(elementId);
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

    @Override
    public Map<Long, T> loadVersions(Set<Long> versionIdSet) {
        Map<Long, T> resultMap = new HashMap<Long, T>();
        lock.readLock().lock();
        try {
            for (Long versionId : versionIdSet) {
                T transferable = this.hardMap.get(versionId);
                // may be null -> in this case put a null value in
                resultMap.put(versionId, transferable);
            }
            return resultMap;
        }
        finally {
            lock.readLock().unlock();
        }
    }

    @Override
    public Map<Long, T> loadVersions(long elementId) {
        Set<Long> versionIdSet;
        lock.readLock().lock();
        try {
            VersionHelper helper = this.elementIdHelperMap.get(elementId);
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

    @Override
    public void store(T transferable) {
        lock.writeLock().lock();
        try {
            long versionId = transferable.getVersionId();
            // Null on the first store of this version id, in which case every outlink of the new
            // copy is added.
            T oldTransferable = loadVersion(versionId);
            handleOutlinks(oldTransferable, transferable);
            long timestamp = getTime(transferable);
            this.hardMap.put(versionId, transferable);
            addHelper(transferable);
            // Running maximum of getTime over all stores.
            this.largestTimestamp = NullSafeHelper.max(this.largestTimestamp, timestamp);
        }
        finally {
            lock.writeLock().unlock();
        }
    }

    private void handleOutlinks(T oldTransferable, T newTransferable) {
        // At least one side must be given, otherwise NullPointerException.
        if ((newTransferable == null) && (oldTransferable == null)) {
            throw new NullPointerException();
        }
        Long versionId;
        if (newTransferable != null) {
            versionId = newTransferable.getVersionId();
            // Both copies must describe the same version, because their outlink entries are keyed
            // by a single version id.
            if ((oldTransferable != null) && (oldTransferable.getVersionId() != newTransferable.getVersionId())) {
                throw new BugException("Different version ids for outlink handling: " + versionId + " - "
                        + oldTransferable.getVersionId());
            }
        }
        else {
            versionId = oldTransferable.getVersionId();
        }
        // Extensions are read once per call. Outlinks of a version stored before an extension was
        // registered were never indexed, and the removal branch below tolerates such missing
        // entries.
        List<CacheOutlinkExtension<T>> extensions = getCacheOutlinkExtensions();
        Map<String, Set<Long>> oldOutlinks = getOutlinks(extensions, oldTransferable);
        Map<String, Set<Long>> newOutlinks = getOutlinks(extensions, newTransferable);
        Set<String> typeSet = new HashSet<String>();
        typeSet.addAll(oldOutlinks.keySet());
        typeSet.addAll(newOutlinks.keySet());
        // Per type, ids only in the old set are unlinked, ids only in the new set are linked, and
        // ids in both stay as they are. Example: old {5, 6} and new {6, 7} remove this version
        // from target 5, add it to target 7 and leave 6 untouched.
        for (String type : typeSet) {
            Set<Long> oldIds = oldOutlinks.get(type);
            Set<Long> newIds = newOutlinks.get(type);
            // Missing types count as empty, so union and membership checks work for types that
            // only one side reports.
            Set<Long> emptySet = Collections.emptySet();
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
                        Map<Long, Set<Long>> subMap = this.outlinkMap.get(type);
                        // An absent sub-map or set means nothing to remove; emptied sets are not
                        // deleted.
                        if (subMap != null) {
                            Set<Long> subSet = subMap.get(outlink);
                            if (subSet != null) {
                                subSet.remove(versionId);
                            }
                        }
                    }
                }
                else if (isNew) {
                    // add outlink to map
                    Map<Long, Set<Long>> subMap = MapHelper.getOrCreateSubMap(this.outlinkMap, type);
                    Set<Long> subSet = MapHelper.getOrCreateSubSet(subMap, outlink);
                    subSet.add(versionId);
                }
                else {
                    throw new BugException("No information for outlink " + outlink);
                }
            }
        }
    }

    /**
     * Empty map when there are no extensions or no transferable; each extension's ids are copied
     * into a new set. Two extensions reporting the same type end with the later one's ids, because
     * put replaces the earlier entry.
     */
    private Map<String, Set<Long>> getOutlinks(List<CacheOutlinkExtension<T>> extensions, T transferable) {
        if (extensions.isEmpty() || (transferable == null)) {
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
     * Creates the element's helper the first time an element id is seen, otherwise adds the
     * version to the existing helper; either way the version id then points to that helper. Both
     * callers hold the write lock.
     */
    private void addHelper(T transferable) {
        Long elementId = transferable.getId();
        Long versionId = transferable.getVersionId();

        VersionHelper helper = this.elementIdHelperMap.get(elementId);
        if (helper == null) {
            helper = new VersionHelper(transferable);
            this.elementIdHelperMap.put(elementId, helper);
        }
        else {
            helper.add(transferable);
        }
        this.versionIdHelperMap.put(versionId, helper);
    }

    @Override
    public void store(Collection<? extends T> transferableSet) {
        lock.writeLock().lock();
        try {
            for (T transferable : transferableSet) {
                if (transferable != null) {
                    long versionId = transferable.getVersionId();
                    T oldTransferable = loadVersion(versionId);
                    handleOutlinks(oldTransferable, transferable);
                    long timestamp = getTime(transferable);
                    this.hardMap.put(versionId, transferable);
                    addHelper(transferable);
                    this.largestTimestamp = NullSafeHelper.max(this.largestTimestamp, timestamp);
                }
            }
        }
        finally {
            lock.writeLock().unlock();
        }
    }

    @Override
    public List<CacheOutlinkExtension<T>> getCacheOutlinkExtensions() {
        List<CacheOutlinkExtension<T>> clone;
        synchronized (this) {
            clone = new ArrayList<CacheOutlinkExtension<T>>(this.extensionList);
        }
        return Collections.unmodifiableList(clone);
    }

    @Override
    public void registerCacheOutlinkExtension(CacheOutlinkExtension<T> cacheExtension) {
        if (cacheExtension == null) {
            throw new NullPointerException();
        }
        synchronized (this) {
            if (!this.extensionList.contains(cacheExtension)) {
                this.extensionList.add(cacheExtension);
            }
        }
    }

    @Override
    public void unregisterCacheOutlinkExtension(CacheOutlinkExtension<T> cacheExtension) {
        if (cacheExtension == null) {
            throw new NullPointerException();
        }
        synchronized (this) {
            if (this.extensionList.contains(cacheExtension)) {
                this.extensionList.remove(cacheExtension);
            }
        }
    }

    @Override
    public Set<Long> resolveOutlinkElementIds(String type, long id) {
        if (type == null) {
            throw new NullPointerException();
        }
        lock.readLock().lock();
        try {
            Set<Long> versionIds = resolveOutlinkVersionIds(type, id);
            if (versionIds.isEmpty()) {
                return Collections.emptySet();
            }
            Set<Long> resultSet = new HashSet<Long>();
            for (Long versionId : versionIds) {
                VersionHelper helper = this.versionIdHelperMap.get(versionId);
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

    @Override
    public Map<Long, Long> resolveOutlinkIds(String type, long id) {
        if (type == null) {
            throw new NullPointerException();
        }
        lock.readLock().lock();
        try {
            Set<Long> versionIds = resolveOutlinkVersionIds(type, id);
            if (versionIds.isEmpty()) {
                return Collections.emptyMap();
            }
            Map<Long, Long> resultMap = new HashMap<Long, Long>(versionIds.size());
            for (Long versionId : versionIds) {
                VersionHelper helper = this.versionIdHelperMap.get(versionId);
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

    @Override
    public Set<Long> resolveOutlinkVersionIds(String type, long id) {
        if (type == null) {
            throw new NullPointerException();
        }
        lock.readLock().lock();
        try {
            Map<Long, Set<Long>> subMap = this.outlinkMap.get(type);
            if (subMap == null) {
                return Collections.emptySet();
            }
            Set<Long> set = subMap.get(id);
            if ((set == null) || set.isEmpty()) {
                return Collections.emptySet();
            }
            return Collections.unmodifiableSet(new HashSet<Long>(set));
        }
        finally {
            lock.readLock().unlock();
        }
    }

    @Override
    public Map<String, Map<Long, Set<Long>>> resolveAllOutlinks() {
        lock.readLock().lock();
        try {
            Map<String, Map<Long, Set<Long>>> cloneMap = new HashMap<String, Map<Long, Set<Long>>>(
                    this.outlinkMap.size());
            for (Map.Entry<String, Map<Long, Set<Long>>> entry : this.outlinkMap.entrySet()) {
                cloneMap.put(entry.getKey(), clone(entry.getValue()));
            }
            return cloneMap;
        }
        finally {
            lock.readLock().unlock();
        }
    }

    /**
     * Copies the map and each of its sets, leaving the source untouched.
     */
    private static Map<Long, Set<Long>> clone(Map<Long, Set<Long>> source) {
        Map<Long, Set<Long>> clone = new HashMap<Long, Set<Long>>(source.size());
        for (Map.Entry<Long, Set<Long>> entry : source.entrySet()) {
            clone.put(entry.getKey(), new HashSet<Long>(entry.getValue()));
        }
        return clone;
    }

    @Override
    public Map<Long, Set<Long>> resolveAllOutlinks(String type) {
        lock.readLock().lock();
        try {
            Map<Long, Set<Long>> map = this.outlinkMap.get(type);
            if ((map == null) || map.isEmpty()) {
                return Collections.emptyMap();
            }
            return clone(map);
        }
        finally {
            lock.readLock().unlock();
        }
    }

    /**
     * Timestamp for a version: the later of version date and modification date when both are set,
     * else the version date alone, which then must not be null. Example: version date 1000 ms and
     * modification date 1500 ms give 1500.
     */
    protected static long getTime(VersionTransferable transferable) {
        VersionMetaData versionMetaData = transferable.getVersionMetaData();
        Date versionDate = versionMetaData.getVersionDate();
        Date modificationDate = versionMetaData.getModificationDate();
        if ((versionDate != null) && (modificationDate != null)) {
            return Math.max(versionDate.getTime(), modificationDate.getTime());
        }
        return versionDate.getTime();
    }

}
