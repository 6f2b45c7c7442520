/*
 * Keeps a per-project local cache of versioned transferables in step with a server-side
 * VersionController, and answers version queries from that cache. The first load uses the cache
 * when it already has a largest timestamp, and otherwise pages every version in from the server. A
 * reload deletes elements the server no longer lists and pages in newer versions. It filters them
 * against an optional synchronize timestamp and reports added, updated and removed element ids to
 * the registered update handlers. Cache reads and writes are mostly wrapped in the inherited
 * read/write lock; subclasses supply the controller and the user-role setup, and may hook the
 * notify methods.
 */
package com.obbebex.ite.model.versioning.util;

import com.obbebex.ite.common.util.NullSafeHelper;
import com.obbebex.ite.common.util.SetHelper;
import com.obbebex.ite.common.util.progress.ProgressCallback;
import com.obbebex.ite.common.util.progress.ProgressHelper;
import com.obbebex.ite.model.cache.api.TransferableCacheService;
import com.obbebex.ite.model.cache.api.VersionTransferableCache;
import com.obbebex.ite.model.common.api.async.AbstractAsyncLoadJob;
import com.obbebex.ite.model.common.api.async.AsyncLoadJob;
import com.obbebex.ite.model.common.api.async.AsyncUpdateHandler;
import com.obbebex.ite.model.common.api.async.SynchronizeTimestamp;
import com.obbebex.ite.model.common.api.service.ServiceLookup;
import com.obbebex.ite.model.project.api.Project;
import com.obbebex.ite.versioning.server.api.VersionController;
import com.obbebex.ite.versioning.server.api.VersionMetaData;
import com.obbebex.ite.versioning.server.api.VersionSummaryTransferable;
import com.obbebex.ite.versioning.server.api.VersionTransferable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

public abstract class AbstractAsyncVersionProxy<T extends VersionTransferable> extends AbstractAsyncLoadJob implements AsyncLoadJob, AbstractVersionProxy<T> {

  /**
   * Page size for loadVersions. A page shorter than this ends a paging loop; subclasses can change
   * it through getMaxResultCount.
   */
  private static final int MAX_RESULT_COUNT = 500;

  private static final boolean verbose = false;

  /**
   * In loadCompleteHistory, up to this many stale versions are fetched one by one with
   * loadVersion; above it, the whole history is paged.
   */
  private static final int SINGLE_LOAD_COUNT = 10;

  /**
   * Obtained once in the constructor from TransferableCacheService for this project and
   * transferable class; all loading and query methods share it.
   */
  protected final VersionTransferableCache<T> cache;

  /**
   * Receives added/updated/removed element ids after a reload. It is changed under the write lock
   * and copied under the read lock before notification.
   */
  protected final List<AsyncUpdateHandler> updateHandlerList = new LinkedList<AsyncUpdateHandler>();

  public AbstractAsyncVersionProxy(ServiceLookup serviceLookup, Project project, Class<T> transferableClass) {
    super(serviceLookup, project);
    TransferableCacheService service = serviceLookup.getSafeService(TransferableCacheService.class);
    this.cache = service.<T>getVersionTransferableCache(project, transferableClass, null);
  }

  /**
   * A null handler is ignored by addAsyncUpdateHandler, so this constructor may be given null.
   */
  public AbstractAsyncVersionProxy(ServiceLookup serviceLookup, Project project, Class<T> transferableClass, AsyncUpdateHandler updateHandler) {
    this(serviceLookup, project, transferableClass);
    this.addAsyncUpdateHandler(updateHandler);
  }

  protected abstract VersionController<T> getController();

  /**
   * A non-null largest cached timestamp is taken to mean the cache already holds data, so the
   * cache path (empty here) runs instead of the full server load. The user role is initialized
   * before either path.
   */
  @Override
  protected final void initializeData(ProgressCallback callback) {
    initializeUserRole();

    Long largestTimestamp = cache.getLargestTimestamp();
    if (largestTimestamp != null) {
      this.initializeDataFromCache(callback);
    } else {
      this.initializeDataFromServer(callback);
    }

  }

  protected abstract void initializeUserRole();

  /**
   * Pages through all versions. After each page, lastVersionDate becomes the largest getTime in
   * that page and is passed as the start point for the next request. With 1200 versions and pages
   * of 500, the pages hold 500, 500 and 200, and the short page ends the loop. With exactly 1000,
   * a third, empty page ends it.
   */
  protected void initializeDataFromServer(ProgressCallback callback) {
    int maxResultCount = this.getMaxResultCount();
    trace(String.format("Loading %s data from server", getElementName()));

    VersionController<T> controller = getController();

    VersionSummaryTransferable<T> summary = controller.getSummary(projectId);
    if (summary == null) {
      return;
    }
    int allCount = summary.getAllElementIds().size();
    int progressSteps = (3 * allCount) / maxResultCount;
    ProgressHelper progressHelper = new ProgressHelper(callback, this.getElementName(), progressSteps);

    traceLoading("Server Data", allCount);

    Long lastVersionDate = null;
    // Seeded with the page size so the loop body runs at least once.
    int loaded = maxResultCount;
    int totalTime = 0;

    while (loaded == maxResultCount) {
      long t1 = System.currentTimeMillis();
      List<? extends T> transferables = controller.loadVersions(projectId, lastVersionDate, maxResultCount, true);
      loaded = transferables.size();
      long t2 = System.currentTimeMillis();
      totalTime += t2 - t1;
      traceLoaded("Server Data", loaded, lastVersionDate == null ? 0 : lastVersionDate, (t2 - t1));

      for (T transferable : transferables) {
        long time = getTime(transferable);
        lastVersionDate = NullSafeHelper.max(lastVersionDate, time);
      }

      progressHelper.increment();

      // Stored under the write lock before subclasses are notified, so a hook that reads the cache
      // sees the new page.
      lock.writeLock().lock();
      try {
        cache.store(transferables);
      } finally {
        lock.writeLock().unlock();
      }

      progressHelper.increment();

      this.notifyLoadedTransferables(transferables);

      progressHelper.increment();
    }

    traceTotal("Server Data", allCount, totalTime);

    lock.readLock().lock();
    try {
      Set<Long> elementIds = cache.getAllElementIds();
      int loadedSum = elementIds.size();

      // A mismatch between the distinct cached element ids and the server's element count is only
      // printed to standard error; loading still finishes normally.
      if (loadedSum != allCount) {
        System.err.println(new StringBuilder("Loading problem for ").append(getElementName()).append(": ").append(loadedSum).append(" of ").append(allCount).append(" loaded").toString());
      }
    } finally {
      lock.readLock().unlock();
    }
    progressHelper.finish();

  }

  protected void initializeDataFromCache(ProgressCallback callback) {

  }

  protected int getMaxResultCount() {
    return MAX_RESULT_COUNT;
  }

  @Override
  protected void reloadData(ProgressCallback progressCallback, SynchronizeTimestamp syncTimestamp) {
    int maxResultCount = this.getMaxResultCount();
    lock.readLock().lock();
    Long lastVersionDate;
    Set<Long> elementIds;
    Set<Long> versionIds;
    try {
      lastVersionDate = cache.getLargestTimestamp();
      elementIds = cache.getAllElementIds();
      versionIds = cache.getAllVersionIds();
    } finally {
      lock.readLock().unlock();
    }

    VersionController<T> controller = getController();

    VersionSummaryTransferable<T> summary = controller.getSummary(projectId);
    if (summary == null) {
      return;
    }

    // delete elements that no longer exist on the server
    Set<Long> deleteSet = new HashSet<Long>();
    // Delete set = cached element ids minus the element ids the server still lists.
    deleteSet.addAll(elementIds);
    deleteSet.removeAll(summary.getAllElementIds());

    if (!deleteSet.isEmpty()) {
      lock.writeLock().lock();
      try {
        cache.deleteElements(deleteSet);
      } finally {
        lock.writeLock().unlock();
      }
    }

    // check if the server has new data
    if (NullSafeHelper.equals(summary.getLatestTimestamp(), lastVersionDate)) {
      // With no newer data, handlers are called only if something was deleted, and then with empty
      // added and updated sets.
      if ((!updateHandlerList.isEmpty()) && (!deleteSet.isEmpty())) {
        Set<Long> emptySet = Collections.emptySet();
        handleUpdates(/*added*/emptySet, /*updated*/emptySet, /*removed*/deleteSet);
      }
      return;
    }
    // allCount sizes the progress bar only. It counts the server versions strictly newer than the
    // cached maximum; for example, cached max 100 and server timestamps 90, 100, 150 give 1. An
    // empty cache counts every version.
    int allCount = 0;
    if (lastVersionDate != null) {
      for (Long versionId : summary.getAllVersionIds()) {
        if ((lastVersionDate < summary.getTimestamp(versionId))) {
          allCount++;
        }
      }
    } else {
      allCount = summary.getAllVersionIds().size();
    }

    // The +1 keeps the step count above zero for small reloads; for example, 10 new versions give
    // 30/500 = 0, plus 1.
    int progressSteps = (3 * allCount) / maxResultCount + 1;
    ProgressHelper progressHelper = new ProgressHelper(progressCallback, this.getElementName(), progressSteps);

    Set<Long> loadedElementIds = new HashSet<Long>();
    int loaded = maxResultCount;

    while (loaded == maxResultCount) {
      List<? extends T> transferables = controller.loadVersions(projectId, lastVersionDate, maxResultCount, false);
      loaded = transferables.size();
      for (T transferable : transferables) {
        long time = getTime(transferable);
        lastVersionDate = NullSafeHelper.max(lastVersionDate, time);

        // Element ids are collected before filtering, so an element whose loaded versions are all
        // filtered out is still reported as added or updated.
        loadedElementIds.add(transferable.getId());
      }

      progressHelper.increment();

      // store only the transferables that are not newer than the synchronize timestamp
      transferables = filterVersionsByTimestamp(transferables, syncTimestamp, versionIds);

      // Empty pages, including those emptied by the filter, skip taking the write lock.
      if (!transferables.isEmpty()) {
        lock.writeLock().lock();
        try {
          cache.store(transferables);
        } finally {
          lock.writeLock().unlock();
        }
      }

      progressHelper.increment();

      this.notifyLoadedTransferables(transferables);
      progressHelper.increment();
    }

    if (!updateHandlerList.isEmpty()) {
      Set<Long> updatedIds = new HashSet<Long>();
      Set<Long> addedIds = new HashSet<Long>();
      for (Long elementId : loadedElementIds) {
        // Elements known before the reload count as updated, all others as added; deleteSet from
        // the start of the reload is passed on as removed.
        if (elementIds.contains(elementId)) {
          updatedIds.add(elementId);
        } else {
          addedIds.add(elementId);
        }
      }
      handleUpdates(/*added*/addedIds, /*updated*/updatedIds, /*removed*/deleteSet);
    }
    progressHelper.finish();
  }

  // filter transferables by specified timestamp
  private List<? extends T> filterVersionsByTimestamp(List<? extends T> transferables, SynchronizeTimestamp timestamp, Set<Long> versionIds) {
    // A null timestamp keeps every version. Otherwise, a version already cached is judged by its
    // modificationDate and a new one by its versionDate, and it is kept when that date is at most
    // the server timestamp. With server timestamp 1000, a new version dated 1200 is dropped.
    if (timestamp == null) {
      return transferables;
    }
    List<T> filteredList = new ArrayList<T>(transferables.size());
    for (T transferable : transferables) {
      long versionId = transferable.getVersionId();
      VersionMetaData versionMetaData = transferable.getVersionMetaData();

//    Loaded version already exists in local storage. Check the modificationDate.
      boolean localExisting = (versionIds.contains(versionId));
      if (localExisting) {
        if (versionMetaData.getModificationDate().getTime() <= timestamp.getServerTimestamp()) {
          filteredList.add(transferable);
        }


//    Loaded version does not exist in local storage. Check the versionDate.
      } else {
        if (versionMetaData.getVersionDate().getTime() <= timestamp.getServerTimestamp()) {
          filteredList.add(transferable);
        }
      }
    }
    return filteredList;
  }

  /**
   * The handler list is copied under the read lock, so the handlers run without the lock held and
   * can add or remove handlers during the callback without disturbing this loop.
   */
  private void handleUpdates(Set<Long> addedIds, Set<Long> updatedIds, Set<Long> removedIds) {
    List<AsyncUpdateHandler> handlers;
    lock.readLock().lock();
    try {
      handlers = new ArrayList<AsyncUpdateHandler>(updateHandlerList);
    } finally {
      lock.readLock().unlock();
    }
    for (AsyncUpdateHandler handler : handlers) {
      handler.handleUpdates(/*added*/addedIds, /*updated*/updatedIds, /*removed*/removedIds);
    }
  }

  // empty method used for subclasses
  protected void notifyLoadedTransferables(List<? extends T> transferables) {
  }

  // empty method to be used in subclasses
  protected void notifyLoadedTransferable(T transferable) {
  }

  /**
   * Reloads every version whose cached timestamp differs from the server's, including versions
   * absent from the cache. Small sets are fetched individually. Larger sets are paged from the
   * start of the history, so versions that are already current are fetched and stored again too.
   */
  @Override
  public void loadCompleteHistory(ProgressCallback progressCallback) {
    VersionController<T> controller = getController();

    VersionSummaryTransferable<T> summary = controller.getSummary(projectId);
    trace(String.format("Loading %s history", getElementName()));

    if (summary == null) {
      return;
    }
    traceLock("before");
    lock.readLock().lock();
    traceLock("after");
    Map<Long, Long> cacheMap;
    try {
      cacheMap = cache.getAllVersionIdsAndTimestamps();
    } finally {
      lock.readLock().unlock();
    }

    // collect all versions whose cached timestamp differs from the server
    Set<Long> reloadIds = new HashSet<Long>();
    Long minMissingTimestamp = null;
    for (Long versionId : summary.getAllVersionIds()) {
      Long cacheTimestamp = cacheMap.get(versionId);
      Long serverTimestamp = summary.getTimestamp(versionId);
      if (! NullSafeHelper.equals(cacheTimestamp, serverTimestamp)) {
        reloadIds.add(versionId);
        minMissingTimestamp = NullSafeHelper.min(minMissingTimestamp, serverTimestamp);
      }
    }

    if (reloadIds.isEmpty()) {
      trace(String.format("   Nothing to load"));
      return ;
    }

    trace(String.format("   Loading elements:"));
    // Up to SINGLE_LOAD_COUNT versions: one step per version plus two, and versions the server
    // returns as null are skipped.
    if (reloadIds.size() <= SINGLE_LOAD_COUNT) {
      int progressSteps = reloadIds.size() + 2;
      ProgressHelper progressHelper = new ProgressHelper(progressCallback, this.getElementName(), progressSteps);
      long t1 = System.currentTimeMillis();

      List<T> transferables = new ArrayList<T>(reloadIds.size());

      for (Long versionId : reloadIds) {
        T transferable = controller.loadVersion(versionId);
        if (transferable != null) {
          transferables.add(transferable);
        }
        progressHelper.increment();
      }

      long t2 = System.currentTimeMillis();
      traceLoaded("History", reloadIds.size(), 0, (t2 - t1));

      lock.writeLock().lock();
      try {
        cache.store(transferables);
      } finally {
        lock.writeLock().unlock();
      }
      progressHelper.increment();

      this.notifyLoadedTransferables(transferables);
      progressHelper.finish();
      return;
    }

    int maxResultCount = this.getMaxResultCount();
    int progressSteps = (3 * reloadIds.size()) / maxResultCount;
    ProgressHelper progressHelper = new ProgressHelper(progressCallback, this.getElementName(), progressSteps);

    // Starting at null makes the paging begin at the oldest version, not at the oldest stale one.
    Long lastVersionDate = null;
    int loaded = maxResultCount;

    int totalLoaded = 0;
    long totalTime = 0;

    while (loaded == maxResultCount) {
      long t1 = System.currentTimeMillis();
      List<? extends T> transferables = controller.loadVersions(projectId, lastVersionDate, maxResultCount, false);
      loaded = transferables.size();
      totalLoaded += loaded;
      long t2 = System.currentTimeMillis();
      totalTime += (t2 - t1);

      traceLoaded("History", loaded, lastVersionDate == null ? 0 : lastVersionDate, (t2 - t1));

      for (T transferable : transferables) {
        long time = getTime(transferable);
        lastVersionDate = NullSafeHelper.max(lastVersionDate, time);
      }

      progressHelper.increment();

      lock.writeLock().lock();
      try {
        cache.store(transferables);
      } finally {
        lock.writeLock().unlock();
      }
      progressHelper.increment();
      this.notifyLoadedTransferables(transferables);
      progressHelper.increment();
    }
    traceTotal("History", totalLoaded, totalTime);

    progressHelper.finish();
  }

  /**
   * Calls checkAll, then reads only the cache under the read lock; there is no server fallback
   * here.
   */
  @Override
  public final T getVersion(long versionId) {
    checkAll();
    lock.readLock().lock();
    try {
      T version = cache.loadVersion(versionId);
      return version;
    } finally {
      lock.readLock().unlock();
    }
  }

  @Override
  public final T getVersion(long elementId, int versionNumber) {
    checkAll();
    lock.readLock().lock();
    try {
      T version = cache.loadVersion(elementId, versionNumber);
      return version;
    } finally {
      lock.readLock().unlock();
    }
  }

  /**
   * Writes only when the cache has no timestamp for this version or an older one than getTime. An
   * equal timestamp leaves the cached copy in place.
   */
  protected void storeInternal(T transferable) {
    long versionId = transferable.getVersionId();
    Long timestamp;
    lock.readLock().lock();
    try {
      timestamp = cache.getVersionTimestamp(versionId);
    } finally {
      lock.readLock().unlock();
    }

    if (timestamp == null || timestamp < getTime(transferable)) {
      lock.writeLock().lock();
      try {
        cache.store(transferable);
      } finally {
        lock.writeLock().unlock();
      }
    }
  }

  /**
   * Both dates set: the later one, so versionDate 100 and modificationDate 250 give 250. Otherwise
   * a positive modificationDate is used. Failing that, versionDate is used, so it must then be
   * set.
   */
  protected final long getTime(T transferable) {
    VersionMetaData versionMetaData = transferable.getVersionMetaData();
    Date versionDate = versionMetaData.getVersionDate();
    Date modificationDate = versionMetaData.getModificationDate();

    // use the later of both dates if both are set
    if (versionDate == null || modificationDate == null) {
      if (modificationDate != null && modificationDate.getTime() > 0) {
        return modificationDate.getTime();
      }

      return versionMetaData.getVersionDate().getTime();
    }

    return Math.max(versionDate.getTime(), modificationDate.getTime());
  }

  /**
   * Returns the cached list when its internal numbers run 1..n. Otherwise the metadata comes from
   * the server, and the versions it names but the cache lacks are loaded and stored. The server's
   * list is returned.
   */
  @Override
  public final List<? extends VersionMetaData> getVersionMetaDataList(long elementId) {
    checkAll();
    lock.readLock().lock();
    List<? extends VersionMetaData> versionMetaDataList;
    List<Long> versionIdList;
    try {
      versionMetaDataList = cache.getVersionMetaDataList(elementId);
      versionIdList = cache.getVersionIds(elementId);
    } finally {
      lock.readLock().unlock();
    }
    if (isVersionMetaDataListComplete(versionMetaDataList)) {
      return versionMetaDataList;
    }
    VersionController<T> controller = getController();
    versionMetaDataList = controller.getElementVersionMetaData(elementId);

    Set<Long> versionIdSet = new HashSet<Long>(versionIdList);

      List<T> versionList = new LinkedList<T>();

      Set<Long> missingVersionIds = new HashSet<Long>();
      for (VersionMetaData vmd : versionMetaDataList) {
        long versionId = vmd.getVersionId();
        if (!versionIdSet.contains(versionId)) {
          missingVersionIds.add(versionId);
        }
      }

      // load few missing versions one by one, otherwise the whole element
      if (missingVersionIds.size() < 5) {
        // Fewer than five missing versions are loaded one by one, and null results are skipped.
        // Five or more trigger loadElement for the whole element.
        for (Long versionId : missingVersionIds) {
          T version = controller.loadVersion(versionId);
          if (version != null) {
            versionList.add(version);
          }
        }
      } else {
        versionList.addAll(controller.loadElement(elementId));
      }
      lock.writeLock().lock();
      try {
        cache.store(versionList);
      } finally {
        lock.writeLock().unlock();
      }

    return versionMetaDataList;
  }

  // complete if the internal version numbers run from 1 without gaps
  private boolean isVersionMetaDataListComplete(List<? extends VersionMetaData> list) {
    // The number at each position must equal that position, counting from 1: [1,2,4] fails at the
    // third entry. An empty list passes, so an element with nothing cached returns an empty list
    // without asking the server.
    int i = 0;
    for (VersionMetaData versionMetaData : list) {
      i++;
      int internalVersionNumber = versionMetaData.getInternalVersionNumber();
      if (internalVersionNumber != i) {
        return false;
      }
    }
    return true;
  }

  @Override
  public final T getLatestVersion(long elementId) {
    checkAll();
    lock.readLock().lock();
    try {
      T version = cache.loadLatestVersion(elementId);
      return version;
    } finally {
      lock.readLock().unlock();
    }
  }

  @Override
  public final Map<Long, T> getAllLatestVersions() {
    checkAll();
    lock.readLock().lock();
    try {
      Map<Long, T> result = cache.loadAllLatestVersions();
      return result;
    } finally {
      lock.readLock().unlock();
    }
  }

  /**
   * Re-keys the cached latest versions by each transferable's getId. A null or empty source gives
   * an immutable empty map.
   */
  @Override
  public final Map<Long, T> getLatestVersionsByElementId() {
    Map<Long, T> map = getAllLatestVersions();
    if (map == null || map.isEmpty()) {
      return Collections.<Long, T>emptyMap();
    }
    Map<Long, T> resultMap = new HashMap<Long, T>(map.size());
    for (T transferable : map.values()) {
      resultMap.put(transferable.getId(), transferable);
    }
    return resultMap;
  }

  /**
   * Unlike the other readers, this one skips checkAll and only reads the cache.
   */
  @Override
  public final Long getLatestVersionDate() {
    lock.readLock().lock();
    try {
      Long largestTimestamp = cache.getLargestTimestamp();
      return largestTimestamp;
    } finally {
      lock.readLock().unlock();
    }
  }

  @Override
  public final Map<Long, T> getVersions(Set<Long> versionIdSet) {
    checkAll();
    lock.readLock().lock();
    try {
      Map<Long, T> result = cache.loadVersions(versionIdSet);
      return result;
    } finally {
      lock.readLock().unlock();
    }
  }

  /**
   * When the cache has no id for the number and isVersionNumberMissing reports a gap,
   * getVersionMetaDataList is used, which may fetch from the server. That list is searched by
   * internal version number, and null is returned if no entry matches.
   */
  @Override
  public final Long getVersionId(long elementId, int versionNumber) {
    checkAll();
    lock.readLock().lock();
    Long versionId;
    List<Integer> versionNumberList;
    try {
      versionId = cache.getVersionId(elementId, versionNumber);
      versionNumberList = cache.getVersionNumbers(elementId);
    } finally {
      lock.readLock().unlock();
    }

    if (isVersionNumberMissing(versionId, versionNumberList, versionNumber)) {
      List<? extends VersionMetaData> vmdList = getVersionMetaDataList(elementId);
      for (VersionMetaData vmd : vmdList) {
            if (vmd.getInternalVersionNumber() == versionNumber) {
              return vmd.getVersionId();
            }
          }
          return null;
      }
    return versionId;
  }

  /**
   * Missing means no cached id, plus either no cached number list or a requested number below the
   * highest cached one. Cached [1,2,5] with request 3 gives true; request 6 gives false. An empty
   * list leaves maxNumber at Integer.MIN_VALUE, so the result is false.
   */
  private boolean isVersionNumberMissing(Long versionId, List<Integer> versionNumberList, int versionNumber) {
    if (versionId != null) {
      return false;
    }
    if (versionNumberList == null) {
      return true;
    }
    int maxNumber = Integer.MIN_VALUE;
    for (Integer vn : versionNumberList) {
      maxNumber = Math.max(maxNumber, vn);
    }
    if (versionNumber < maxNumber) {
      return true;
    }
    return false;
  }

  /**
   * Calls checkRunning and then always asks the server, ignoring the cache. A result is stored
   * through storeInternal's timestamp check and passed to the single-item hook; null is returned
   * if the server has nothing.
   */
  @Override
  public final T forceLoadVersion(long versionId) {
    checkRunning();
    VersionController<T> controller = getController();
    T transferable = controller.loadVersion(versionId);
    if (transferable != null) {
      lock.writeLock().lock();
      try {
        storeInternal(transferable);
      } finally {
        lock.writeLock().unlock();
      }

      this.notifyLoadedTransferable(transferable);
    }
    return transferable;
  }

  @Override
  public final T forceLoadLatestVersion(long elementId) {
    checkRunning();
    VersionController<T> controller = getController();
    T transferable = controller.loadLatestVersion(elementId);
    if (transferable != null) {
      lock.writeLock().lock();
      try {
        storeInternal(transferable);
      } finally {
        lock.writeLock().unlock();
      }

      this.notifyLoadedTransferable(transferable);
    }
    return transferable;
  }

  /**
   * Gets the parent project.
   *
   * @return parent project
   */
  @Override
  public Project getProject() {
    return project;
  }

  /**
   * A null handler is ignored, and a handler already present by equals is not added twice.
   */
  public void addAsyncUpdateHandler(AsyncUpdateHandler updateHandler) {
    if (updateHandler != null) {
      lock.writeLock().lock();
      try {
        if (!updateHandlerList.contains(updateHandler)) {
          updateHandlerList.add(updateHandler);
        }
      } finally {
        lock.writeLock().unlock();
      }
    }
  }

  public void removeAsyncUpdateHandler(AsyncUpdateHandler updateHandler) {
    if (updateHandler != null) {
      lock.writeLock().lock();
      try {
        updateHandlerList.remove(updateHandler);
      } finally {
        lock.writeLock().unlock();
      }
    }
  }

  /**
   * Deletes only the requested ids that are actually cached. The whole operation runs under the
   * write lock, and no update handlers are notified.
   */
  @Override
  public void removeElements(Set<Long> elementIds) {
    this.lock.writeLock().lock();
    try {
      Set<Long> allElementIds = this.cache.getAllElementIds();
      Set<Long> elementIdsToDelete = SetHelper.<Long>containedInBoth(allElementIds, elementIds);
      this.cache.deleteElements(elementIdsToDelete);
    } finally {
      this.lock.writeLock().unlock();
    }
  }

  private void traceLoaded(String from, int elements, long timestamp, long time) {
    trace(String.format("      Loaded %5d %30s elements, %12s, timestamp (long): %14d, time: %6d ms", elements, getElementName(), from, timestamp, time));
  }

  private void traceTotal(String from, int elements, long time) {
    trace(String.format("   Total     %5d %30s elements, %12s,                   %14s  time: %6d ms", elements, getElementName(), from, " ", time));
  }

  private void traceLoading(String from, int elements) {
    trace(String.format("   Loading   %5d %30s elements, %12s ...", elements, getElementName(), from));
  }

  private void traceLock(String where) {
    trace(String.format("      Lock %6s  %30s elements", where, getElementName()));
  }

  /**
   * The body is empty, so all trace output is discarded, though callers still build their format
   * strings.
   */
  private void trace(String s) {
  }
}
