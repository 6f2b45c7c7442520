/*
 * Keeps a local cache of versioned transferables for one project in step with a VersionController
 * on the server, and answers version queries from that cache. Initial loading either goes to a
 * cache-based hook or pages versions from the server in order of their timestamps. reloadData
 * later drops elements the server no longer lists, pages in newer versions and reports added,
 * updated and removed element ids to registered AsyncUpdateHandlers. loadCompleteHistory fills in
 * older versions up to the cache's largest timestamp. Every cache access goes through the
 * inherited read/write lock, with writes under the write lock.
 */
package com.obbebex.ite.model.versioning.util;

import com.obbebex.ite.common.util.NullSafeHelper;
import com.obbebex.ite.common.util.ServiceLookup;
import com.obbebex.ite.common.util.SetHelper;
import com.obbebex.ite.common.util.progress.ProgressHelper;
import com.obbebex.ite.logging.util.LogHelper;
import com.obbebex.ite.model.cache.api.CacheInitState;
import com.obbebex.ite.model.cache.api.TransferableCacheService;
import com.obbebex.ite.model.cache.api.VersionTransferableCache;
import com.obbebex.ite.model.common.api.async.AbstractTransferableProxy;
import com.obbebex.ite.model.common.api.async.AsyncUpdateHandler;
import com.obbebex.ite.model.common.api.async.SynchronizeTimestamp;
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
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.core.runtime.IProgressMonitor;

/**
 * Subclasses supply the controller and the user-role setup, and may override the
 * cache-initialization, page-size and notification hooks.
 */
public abstract class AbstractVersionTransferableProxy<T extends VersionTransferable> extends AbstractTransferableProxy implements AbstractVersionProxy<T> {
	
	/**
	 * Page size for the three timestamp-paged loops, read through getMaxResultCount. A batch of
	 * exactly this size means another page may follow.
	 */
	private final static int MAX_RESULT_COUNT = 500;
	/**
	 * loadCompleteHistory fetches up to this many versions one call at a time; above it, it
	 * switches to paged loading.
	 */
	private final static int SINGLE_LOAD_COUNT = 10;
		
	/**
	 * Obtained once in the constructor; every read and write on it in this class happens while
	 * holding the read or write side of lock.
	 */
	protected final VersionTransferableCache<T> cache;
	/**
	 * Changed only under the write lock; handleUpdates iterates over a copy rather than this list.
	 */
	protected final List<AsyncUpdateHandler> updateHandlerList = new LinkedList<AsyncUpdateHandler>();
		
	public AbstractVersionTransferableProxy(ServiceLookup serviceLookup, Project project, Class<T> transferableClass) {
		super(serviceLookup, project);
		TransferableCacheService service = serviceLookup.requireService(TransferableCacheService.class);
		this.cache = service.<T>getVersionTransferableCache(project, transferableClass, null);
	}
	
	public AbstractVersionTransferableProxy(ServiceLookup serviceLookup, Project project, Class<T> transferableClass, AsyncUpdateHandler updateHandler) {
		this(serviceLookup, project, transferableClass);
		// A null handler is ignored by addAsyncUpdateHandler.
		addAsyncUpdateHandler(updateHandler);
	}
	
	protected abstract VersionController<T> getController();
	
	/**
	 * Chooses the load path from the cache's init state, read under the read lock. FILLED goes to
	 * the initializeDataFromCache hook, WRONG_FILLED clears the cache and then loads from the
	 * server, and any other state loads from the server directly. Final, so subclasses customize
	 * only through the hooks.
	 */
	@Override
	protected final void initializeData(IProgressMonitor progressMonitor) {
		initializeUserRole();
		lock.readLock().lock();
		CacheInitState initState = null;
		try{
			initState = cache.getInitState();
		}finally{
			lock.readLock().unlock();
		}
		
		if (initState == CacheInitState.FILLED){
			initializeDataFromCache(progressMonitor);
		}else{
			if (initState == CacheInitState.WRONG_FILLED){
				//delete everything to fix wrong filled cache
				lock.writeLock().lock();
				try{
					cache.deleteAll();
				}finally{
					lock.writeLock().unlock();
				}
			}
			initializeDataFromServer(progressMonitor);
		}
	} 
	
	protected abstract void initializeUserRole();

	/**
	 * Pages every version from the server in ascending time order, storing and notifying each
	 * batch. It then fetches individually the latest version of any element the summary lists but
	 * no page returned. Progress counts three increments per batch: 1000 element ids with a page
	 * size of 500 give 3*1000/500 = 6 steps.
	 */
	protected void initializeDataFromServer(IProgressMonitor progressMonitor) {
		int maxResultCount = getMaxResultCount();
		LogHelper.getLogger().trace(String.format("Loading %s data from server", getElementName()));
		VersionController<T> controller = getController();
		
		// load version summary and compute progress
		VersionSummaryTransferable<T> summary = controller.getSummary(projectId);
		if(summary == null){ // project is not accessible => don't do anything
			return;
		}
		// Copied into a mutable set so ids can be struck off as pages arrive; whatever remains
		// after the loop is loaded one by one.
		Set<Long> allElementIds = new HashSet<Long>(summary.getAllElementIds());
		int allCount = allElementIds.size();
		int progressSteps = 3 * allCount / maxResultCount;
		ProgressHelper progressHelper = new ProgressHelper(progressMonitor, getElementName(), progressSteps);
		
		//init loop
		traceLoading("Server Data", allCount);
		// Null for the first request. After each batch it holds the largest getTime value seen and
		// is passed as the key for the next page.
		Long lastVersionDate = null;
		// Seeded with the page size so the loop runs at least once. A batch shorter than the page
		// ends it, e.g. batches of 500, 500 and 137 stop after the third call.
		int loaded = maxResultCount;
		int totalTime = 0;
		//load elements by date to ensure completeness
		while(loaded == maxResultCount){
			//load
			long t1 = System.currentTimeMillis();
			List<? extends T> transferables = controller.loadVersions(projectId, lastVersionDate, maxResultCount, true);
			loaded = transferables.size();
			long t2 = System.currentTimeMillis();
			// Elapsed milliseconds summed over all batches for the final total trace.
			totalTime = (int)(totalTime + t2 - t1);
			traceLoaded("Server Data", loaded, ((lastVersionDate == null) ? 0 : lastVersionDate), t2 - t1);
			//update lastVersionDate
			for(T transferable : transferables){
				long time = getTime(transferable);
				allElementIds.remove(transferable.getId());
				lastVersionDate = NullSafeHelper.max(lastVersionDate, time);
			}
			progressHelper.increment();
			//store
			lock.writeLock().lock();
			try{
				cache.store(transferables);
			}finally{
				lock.writeLock().unlock();
			}
			progressHelper.increment();
			//notify
			notifyLoadedTransferables(transferables);
			progressHelper.increment();
		}
		// add missing Elements, should only be deleted objects
		if(!allElementIds.isEmpty()){
			List<T> missingTransferables = new LinkedList<T>();
			// One server call per leftover id; the results are collected and stored as a single
			// batch.
			for(Long elementId : allElementIds){
				T transferable = controller.loadLatestVersion(elementId);
				missingTransferables.add(transferable);
			}
			lock.writeLock().lock();
			try{
				cache.store(missingTransferables);
			}finally{
				lock.writeLock().unlock();
			}
			notifyLoadedTransferables(missingTransferables);
		}
		traceTotal("Server Data", allCount, totalTime);
		lock.readLock().lock();
		try{
			// debug loading problems
			int loadedSum = cache.getAllElementIds().size();
			if (loadedSum != allCount) {
				LogHelper.getLogger().warn(new StringBuilder("Loading problem for ").append(getElementName()).append(": ").append(loadedSum).append(" of ").append(allCount).append(" loaded").toString());
			}
		}finally{
			lock.readLock().unlock();
		}
	
		progressHelper.finish();
	}
	
	/**
	 * Hook for the FILLED init state. It is empty by default, so a subclass that does not override
	 * it loads nothing when the cache is already filled.
	 */
	protected void initializeDataFromCache(IProgressMonitor progressMonitor) {
		
	}
	
	/**
	 * Subclasses can override this to change the page size for initial, incremental and history
	 * loading alike.
	 */
	protected int getMaxResultCount(){
		return MAX_RESULT_COUNT;
	}
	
	/**
	 * Incremental sync. It takes a snapshot of the cache's largest timestamp, element ids and
	 * version ids, removes cached elements the server summary no longer lists, and pages in
	 * versions after the snapshot timestamp. Synchronized so two reloads never interleave; the
	 * cache itself is still guarded by lock.
	 */
	@Override
	protected synchronized void reloadData(IProgressMonitor progressMonitor, SynchronizeTimestamp syncTimestamp) {
		int maxResultCount = getMaxResultCount();
		Long lastVersionDate;
		Set<Long> elementIds;
		Set<Long> versionIds;
		lock.readLock().lock();
		try{
			 lastVersionDate = cache.getLargestTimestamp();
			 elementIds = cache.getAllElementIds();
			 versionIds = cache.getAllVersionIds();
		}finally{
			lock.readLock().unlock();
		}
		VersionController<T> controller = getController();
		
		//delete elements missing on server (locally existing object was deleted)
		VersionSummaryTransferable<T> summary = controller.getSummary(projectId);
		if(summary == null){ // project is not accessible => don't do anything
			return;
		}
		// Local element ids minus server element ids: local {1,2,3} and server {2,3,4} delete {1}.
		Set<Long> deleteSet = new HashSet<Long>();
		deleteSet.addAll(elementIds);
		deleteSet.removeAll(summary.getAllElementIds());
		if(!deleteSet.isEmpty()){
			lock.writeLock().lock();
			try{
				cache.deleteElements(deleteSet);
			}finally{
				lock.writeLock().unlock();
			}
		}
		
		//return if no new versions exist
		if(NullSafeHelper.areEqual(lastVersionDate, summary.getLatestTimestamp()) && SetHelper.equals(versionIds, summary.getAllVersionIds())){
			// Nothing is new when both the latest timestamp and the set of version ids match the
			// server. Deletions found above are still reported, with empty added and updated sets.
			if(!updateHandlerList.isEmpty() && !deleteSet.isEmpty()){
				Set<Long> emptySet = Collections.emptySet();
				handleUpdates(emptySet,emptySet,deleteSet);
			}
			return;
		}
		int allCount = 0;
		// Counts only server versions newer than the cached timestamp, for sizing progress; with
		// an empty cache every version counts.
		if(lastVersionDate != null){
			for(Long versionId : summary.getAllVersionIds()){
				if(lastVersionDate < summary.getTimestamp(versionId)){
					allCount++;
				}
			}
		}else{
			allCount = summary.getAllVersionIds().size();
		}
		int progressSteps = 3 * allCount / maxResultCount + 1; // add extra step for handleUpdates
		ProgressHelper progressHelper = new ProgressHelper(progressMonitor, getElementName(), progressSteps);
		
		// Collects the element id of every loaded version, including versions later filtered out,
		// to classify added versus updated.
		Set<Long> loadedElementIds = new HashSet<Long>();
		//update by date to ensure completeness
		int loaded = maxResultCount;
		while(loaded == maxResultCount){
			//load
			List<? extends T> transferables = controller.loadVersions(projectId, lastVersionDate, maxResultCount, false);
			loaded = transferables.size();
			//update lastVersionDate
			for(T transferable : transferables){
				long time = getTime(transferable);
				lastVersionDate = NullSafeHelper.max(lastVersionDate, time);
				loadedElementIds.add(transferable.getId());
			}
			progressHelper.increment();
			//store
			//we have to remove versions which the client has already 
			transferables = filterVersionsByTimestamp(transferables, syncTimestamp, versionIds);
			// After filtering, a batch may be empty; the store is then skipped, but
			// notifyLoadedTransferables still receives the empty list.
			if(!transferables.isEmpty()){
				lock.writeLock().lock();
				try{
					cache.store(transferables);
				}finally{
					lock.writeLock().unlock();
				}
			}
			progressHelper.increment();
			//notify
			notifyLoadedTransferables(transferables);
			progressHelper.increment();
		}
		
		
		//descide which elements were changed and which were added
		if(!updateHandlerList.isEmpty()){
			// Ids are classified against the element ids read before deletions: present there
			// means updated, absent means added. Removed ids come from deleteSet.
			Set<Long> updatedIds = new HashSet<Long>();
			Set<Long> addedIds = new HashSet<Long>();
			for(Long elementId : loadedElementIds){
				if(elementIds.contains(elementId)){
					updatedIds.add(elementId);
				}else{
					addedIds.add(elementId);
				}
			}
			//call handler
			handleUpdates(addedIds,updatedIds,deleteSet);
		}
		progressHelper.finish();
	}
	
	/**
	 * Returns the input unchanged for a null timestamp. Otherwise a new list keeps a version only
	 * if its relevant date is at or before the server snapshot: the modification date for version
	 * ids already cached, the version date for unknown ones. With snapshot 1000, a cached version
	 * modified at 1200 is dropped and an unknown version dated 900 is kept.
	 */
	private List<? extends T> filterVersionsByTimestamp(List<? extends T> transferables, SynchronizeTimestamp timestamp, Set<Long> versionIds) {
		if(timestamp == null){
			return transferables;
		}
		//we add only loaded transferables if the element didn't exist locally
		List<T> filteredList = new ArrayList<T>(transferables.size());
		for(T transferable : transferables){
			long versionId = transferable.getVersionId();
			VersionMetaData versionMetaData = transferable.getVersionMetaData();
			boolean localExisting = versionIds.contains(versionId);
			if(localExisting){
				//if the element instance exists we only allow adding if we already know it from local storage
				//this ensures for example that suppressed versions which are marked as suppressed and deleted in one step are not loaded.
				if(versionMetaData.getModificationDate().getTime() <= timestamp.getServerTimestamp()){
					filteredList.add(transferable);
				}
			}else{
				//if the element instance is completly unkown we accept only transferables with version creation prior to the snapshot
				if(versionMetaData.getVersionDate().getTime() <= timestamp.getServerTimestamp()){
					filteredList.add(transferable);
				}
			}
		}
		return filteredList;
	}

	/**
	 * Copies the handler list under the read lock and calls the handlers after releasing it.
	 * Handlers therefore run without the lock held and can add or remove handlers without
	 * disturbing the iteration.
	 */
	private void handleUpdates(Set<Long> addedIds, Set<Long> updatedIds, Set<Long> removedIds){
		List<AsyncUpdateHandler> handlers;
		lock.readLock().lock();
		try{
			handlers = new ArrayList<AsyncUpdateHandler>(updateHandlerList);
		}finally{
			lock.readLock().unlock();
		}
		for(AsyncUpdateHandler handler : handlers){
			handler.handleUpdates(addedIds, updatedIds, removedIds);
		}
	}
	
	/**
	 * Hook called after each batch has been stored; empty by default.
	 */
	protected void notifyLoadedTransferables(List<? extends T> transferables){
		
	}
	
	/**
	 * Hook called by the force-load methods for one stored transferable; empty by default.
	 */
	protected void notifyLoadedTransferable(T transferable){
		
	}
	
	/**
	 * Fills in versions at or below the cache's largest timestamp whose cached timestamp is
	 * missing or differs from the server's; newer versions are left to reloadData. With an empty
	 * cache, where the largest timestamp is null, every server version is reloaded. Up to
	 * SINGLE_LOAD_COUNT versions are fetched one by one, and more are paged from just below the
	 * earliest missing timestamp.
	 */
	@Override
	public void loadCompleteHistory(IProgressMonitor progressMonitor){
		VersionController<T> controller = getController();
		VersionSummaryTransferable<T> summary = controller.getSummary(projectId);
		LogHelper.getLogger().trace(String.format("Loading %s history", this.getElementName()));
		//check access to project
		if(summary == null){
			return;
		}
		//compute load ids
		Map<Long,Long> cacheMap;
		Long largestTimestamp;
		traceLock("before");
		lock.readLock().lock();
		traceLock("after");
		try{
			cacheMap = cache.getAllVersionIdsAndTimestamps();
			largestTimestamp = cache.getLargestTimestamp();
		}finally{
			lock.readLock().unlock();
		}
		Set<Long> reloadIds = new HashSet<Long>();
		Long minMissingTimestamp = null;
		for(Long versionId : summary.getAllVersionIds()){
			Long cacheTimestamp = cacheMap.get(versionId);
			Long serverTimestamp = summary.getTimestamp(versionId);
			if(serverTimestamp != null ){
				// With a largest cached timestamp of 5000: server 4000 and no cache entry reloads,
				// server 4000 and cache 4000 skips, and server 6000 skips.
				if((largestTimestamp == null) || (serverTimestamp <= largestTimestamp && (!NullSafeHelper.areEqual(cacheTimestamp, serverTimestamp)))){
					reloadIds.add(versionId);
					minMissingTimestamp = NullSafeHelper.min(minMissingTimestamp, serverTimestamp);
				}
			}else{
				LogHelper.getLogger().error(new StringBuilder("Missing server timestamp for: ").append(getElementClass()).append(":").append(versionId).toString());
			}
		}
		if(reloadIds.isEmpty()){
			LogHelper.getLogger().trace(String.format("   Nothing to load"));
			return;
		}
		LogHelper.getLogger().trace(String.format("   Loading elements:"));
		//perform reload
		if(reloadIds.size() <= SINGLE_LOAD_COUNT){
			int progressSteps = reloadIds.size() + 2;
			ProgressHelper progressHelper = new ProgressHelper(progressMonitor, getElementName(), progressSteps);
			long t1 = System.currentTimeMillis();
			List<T> transferables = new ArrayList<T>(reloadIds.size());
			for(Long versionId : reloadIds){
				//load
				T transferable = controller.loadVersion(versionId);
				// Versions the server returns as null are left out; the trace still reports the
				// requested count.
				if(transferable != null){
					transferables.add(transferable);
				}
				progressHelper.increment();
			}
			long t2 = System.currentTimeMillis();
			traceLoaded("History", reloadIds.size(), 0, t2 - t1);
			//store
			lock.writeLock().lock();
			try{
				cache.store(transferables);
			}finally{
				lock.writeLock().unlock();
			}
			progressHelper.increment();
			//notify
			notifyLoadedTransferables(transferables);
			progressHelper.finish();
		}else{
			int maxResultCount = getMaxResultCount();
			int progressSteps = 3 * reloadIds.size() / maxResultCount;
			ProgressHelper progressHelper = new ProgressHelper(progressMonitor, getElementName(), progressSteps);
			
		    // minMissingTimestamp is non-null here, because reloadIds is non-empty and every id
		    // added to it also updated the minimum. Paging starts one below it, so the earliest
		    // missing version's timestamp lies above the first key.
		    Long lastVersionDate = minMissingTimestamp - 1;
			int loaded = maxResultCount;
			int totalLoaded = 0;
			long totalTime = 0;
			//update by date
			while(loaded == maxResultCount){
				//load
				long t1 = System.currentTimeMillis();
				List<? extends T> transferables = controller.loadVersions(projectId, lastVersionDate, maxResultCount, false);
				//cut larger timestamp we don't want to load updates at this point (history load starts outside of lock)
				transferables = cutLargerTimestamp(transferables, largestTimestamp);
				// Counted after the cut, so a page trimmed by cutLargerTimestamp also ends the
				// loop.
				loaded = transferables.size();
				totalLoaded += loaded;
				long t2 = System.currentTimeMillis();
				totalTime += (t2 - t1);
				traceLoaded("History", loaded, ((lastVersionDate == null) ? 0 : lastVersionDate), t2 - t1);
				//update lastVersionDate
				for(T transferable : transferables){
					long time = getTime(transferable);
					lastVersionDate = NullSafeHelper.max(lastVersionDate, time);
				}
				progressHelper.increment();
				//store
				lock.writeLock().lock();
				try{
					cache.store(transferables);
				}finally{
					lock.writeLock().unlock();
				}
				progressHelper.increment();
				//notify
				notifyLoadedTransferables(transferables);
				progressHelper.increment();
			}
			traceTotal("History", totalLoaded, totalTime);
			progressHelper.finish();
		}
	}
	
	/**
	 * Keeps only transferables whose getTime is at or below the bound: bound 5000 keeps 4999 and
	 * 5000 and drops 5001. A null bound returns the list unchanged.
	 */
	private List<? extends T> cutLargerTimestamp(List<? extends T> transferables, Long largestTimestamp) {
		if(largestTimestamp == null){
			return transferables;
		}
		List<T> newList = new ArrayList<T>(transferables.size());
		for(T transferable: transferables){
			if(getTime(transferable) <= largestTimestamp){
				newList.add(transferable);
			}
		}
		return newList;
	}

	/**
	 * Runs checkAll, then reads through the cache under the read lock; forceLoadVersion is the
	 * path that asks the server.
	 */
	@Override
	public final T getVersion(long versionId) {
		checkAll();
		lock.readLock().lock();
		try{
			return cache.loadVersion(versionId);
		}finally{
			lock.readLock().unlock();
		}
	}
	
	@Override
	public final T getVersion(long elementId, int versionNumber) {
		checkAll();
		lock.readLock().lock();
		try{
			return cache.loadVersion(elementId, versionNumber);
		}finally{
			lock.readLock().unlock();
		}
	}
	
	/**
	 * is called in lock.writeLock()
	 */
	protected void storeInternal(T transferable){
		//only store if the element is not present or loaded version is newer than cache version
		long versionId = transferable.getVersionId();
		Long timestamp;
		lock.readLock().lock();
		try{
			timestamp = cache.getVersionTimestamp(versionId);
		}finally{
			lock.readLock().unlock();
		}
		// Stores when the version is not cached or the loaded getTime is strictly later. With 2000
		// cached and 2000 loaded, the cached copy stays.
		if(timestamp == null || timestamp < getTime(transferable)){
			lock.writeLock().lock();
			try{
				cache.store(transferable);
			}finally{
				lock.writeLock().unlock();
			}
		}
	}
	
	/**
	 * Uses the later of version date and modification date when both exist, e.g. 1000 and 2500
	 * give 2500. With only a positive modification date, that date is used; otherwise the version
	 * date alone.
	 */
	protected final long getTime(T transferable){
		VersionMetaData versionMetaData = transferable.getVersionMetaData();
		Date versionDate = versionMetaData.getVersionDate();
		Date modificationDate = versionMetaData.getModificationDate();
		if ((versionDate != null) && (modificationDate != null)){
			return Math.max(versionDate.getTime(), modificationDate.getTime());
		}else if((modificationDate != null) && modificationDate.getTime() > 0L){
			return modificationDate.getTime();
		}else{
			return versionMetaData.getVersionDate().getTime();
		}
	}
	
	/**
	 * Returns the cached metadata when its internal version numbers run 1, 2, 3 without a gap.
	 * Otherwise it fetches the element's full metadata from the server, loads and stores the
	 * versions not cached locally, and returns the server list instead of the cached one.
	 */
	@Override
	public final List<? extends VersionMetaData> getVersionMetaDataList(long elementId) {
		checkAll();
		//load elements from cache
		List<? extends VersionMetaData> versionMetaDataList;
		List<Long> versionIdList;
		lock.readLock().lock();
		try{
			versionMetaDataList = cache.getVersionMetaDataList(elementId);
			versionIdList = cache.getVersionIds(elementId);
		}finally{
			lock.readLock().unlock();
		}
		
		if(!isVersionMetaDataListComplete(versionMetaDataList)){
			//reload all version meta data
			VersionController<T> controller = getController();
			
			versionMetaDataList = controller.getElementVersionMetaData(elementId);
			//check locally available versions
			Set<Long> versionIdSet = new HashSet<Long>(versionIdList);
			List<T> versionList = new LinkedList<T>();
			Set<Long> missingVersionIds = new HashSet<Long>();
			for(VersionMetaData vmd : versionMetaDataList){
				long versionId = vmd.getVersionId();
				if(!versionIdSet.contains(versionId)){
					missingVersionIds.add(versionId);
				}
			}
			// Up to four missing versions are loaded individually; five or more go through one
			// loadElement call.
			if(missingVersionIds.size() < 5){
				//few transferables are missing locally => load them sperately
				for(Long versionId : missingVersionIds){
					T version = controller.loadVersion(versionId);
					if(version != null){
						versionList.add(version);
					}
				}
			}else{
				//use element service because it loads all versions of an element in one server call.
				versionList.addAll(controller.loadElement(elementId));
			}
			
			lock.writeLock().lock();
			try{
				cache.store(versionList);
			}finally{
				lock.writeLock().unlock();
			}
			return versionMetaDataList;
		}else{
			return versionMetaDataList;
		}
	}
	
	/**
	 * True when the n-th entry has internal version number n for every entry: [1,2,3] passes,
	 * [1,3] fails at the second entry, and an empty list passes.
	 */
	private boolean isVersionMetaDataListComplete(List<? extends VersionMetaData> list){
		int i = 0;
		for(VersionMetaData versionMetaData : list){
			i++;
			if(versionMetaData.getInternalVersionNumber() != i){
				return false;
			}
		}
		return true;
	}

	@Override
	public final T getLatestVersion(long elementId) {
		checkAll();
		lock.readLock().lock();
		try{
			return cache.loadLatestVersion(elementId);
		}finally{
			lock.readLock().unlock();
		}
	}

	@Override
	public final Map<Long, T> getAllLatestVersions(){
		checkAll();
		lock.readLock().lock();
		try{
			return cache.loadAllLatestVersions();
		}finally{
			lock.readLock().unlock();
		}
	}
	
	/**
	 * Re-keys the latest versions by each transferable's getId(); a later value with the same id
	 * replaces an earlier one. A null or empty result gives an immutable empty map.
	 */
	@Override
	public final Map<Long, T> getLatestVersionsByElementId(){
		Map<Long, T> map = getAllLatestVersions();
		if(map == null || map.isEmpty()){
			return Collections.emptyMap();
		}else{
			Map<Long, T> resultMap = new HashMap<Long, T>(map.size());
			for(T transferable : map.values()){
				resultMap.put(transferable.getId(), transferable);
			}
			return resultMap;
		}
	}
	
	@Override
	public final Map<Long, T> getVersions(Set<Long> versionIdSet){
		checkAll();
		lock.readLock().lock();
		try{
			return cache.loadVersions(versionIdSet);
		}finally{
			lock.readLock().unlock();
		}
	}
	
	/**
	 * Falls back to the full metadata list only when isVersionNumberMissing says the number may
	 * exist on the server; that fallback also fills the cache.
	 */
	@Override
	public final Long getVersionId(long elementId, int versionNumber) {
		checkAll();
		Long versionId;
		List<Integer> versionNumberList;
		lock.readLock().lock();
		try{
			versionId = cache.getVersionId(elementId, versionNumber);
			versionNumberList = cache.getVersionNumbers(elementId);
		}finally{
			lock.readLock().unlock();
		}
		//return version or null if the version wasn't found and the version numbers look good
		if(isVersionNumberMissing(versionId, versionNumberList, versionNumber)){
			//if we have the possibility, that we don't know the versionId of a versionNumber even if it exists on the server we load all
			//version meta data.
			List<? extends VersionMetaData> vmdList = getVersionMetaDataList(elementId);
			for(VersionMetaData vmd : vmdList){
				if(vmd.getInternalVersionNumber() == versionNumber){
					return vmd.getVersionId();
				}
			}
			return null; // number wasn't found, we don't have to compute the latest number (theoretical problem)
		}else{
			return versionId;
		}
	}
	
	/**
	 * With cached numbers [1,2,5] and 3 not found, this returns true, since 5 shows later numbers
	 * exist; asking for 6 returns false. A non-null versionId always gives false and a null list
	 * gives true. An empty list gives false, because the maximum stays Integer.MIN_VALUE.
	 */
	private boolean isVersionNumberMissing(Long versionId, List<Integer> versionNumberList, int versionNumber){
		//check if we return the result if not found, or if the requested version number seems not to be downloaded.
		if(versionId != null)return false;//we found a result
		if(versionNumberList == null) return true; //no version number for element is downloaded
		//check if there is a version number which is greater than the requested number
		int maxNumber = Integer.MIN_VALUE;
		for(Integer vn : versionNumberList){
			maxNumber = Math.max(maxNumber, vn);
		}
		if(versionNumber < maxNumber){
			return true; // not found but number exists;
		}
		return false;
	}
	
	/**
	 * Asks the server directly, after checkRunning instead of checkAll. A non-null result goes
	 * through storeInternal under the write lock and then to the single-item hook. It is returned
	 * even when storeInternal kept a newer cached copy.
	 */
	@Override
	public final T forceLoadVersion(long versionId) {
		checkRunning();
		VersionController<T> controller = getController();
		//load
		T transferable = controller.loadVersion(versionId);
		//store
		if(transferable != null){
			lock.writeLock().lock();
			try{
				storeInternal(transferable);
			}finally{
				lock.writeLock().unlock();
			}
			notifyLoadedTransferable(transferable);
		}
		return transferable;
	}
	
	/**
	 * Same flow as forceLoadVersion, but fetches an element's latest version by element id.
	 */
	@Override
	public final T forceLoadLatestVersion(long elementId) {
		checkRunning();
		VersionController<T> controller = getController();
		//load
		T transferable = controller.loadLatestVersion(elementId);
		//store
		if(transferable != null){
			lock.writeLock().lock();
			try{
				storeInternal(transferable);
			}finally{
				lock.writeLock().unlock();
			}
			notifyLoadedTransferable(transferable);
		}
		return transferable;
	}
	
	@Override
	public Project getProject() {
		return this.project;
	}
	
	/**
	 * Ignores null and any handler already in the list by equals.
	 */
	public void addAsyncUpdateHandler(AsyncUpdateHandler updateHandler){
		if(updateHandler != null){
			lock.writeLock().lock();
			try{
				if(!updateHandlerList.contains(updateHandler)){
					updateHandlerList.add(updateHandler);
				}
			}finally{
				lock.writeLock().unlock();
			}
		}
	}
	
	public void removeAsyncUpdateHandler(AsyncUpdateHandler updateHandler){
		if(updateHandler != null){
			lock.writeLock().lock();
			try{
				updateHandlerList.remove(updateHandler);
			}finally{
				lock.writeLock().unlock();
			}
		}
	}
	
	/**
	 * Deletes only the requested ids that are actually cached; the intersection and the delete
	 * happen under one write lock, so no store can come in between.
	 */
	@Override
	public void removeElements(Set<Long> elementIds){
		lock.writeLock().lock();
		try{
			Set<Long> allElementIds = cache.getAllElementIds();
			Set<Long> elementIdsToDelete = SetHelper.containedInBoth(allElementIds, elementIds);
			cache.deleteElements(elementIdsToDelete);
		}finally{
			lock.writeLock().unlock();
		}
	}
	
	/**
	 * The trace helpers share fixed column widths so the load lines line up in the log.
	 */
	private void traceLoaded(String from, int elements, long timestamp, long time){
		LogHelper.getLogger().trace(String.format("      Loaded %5d %30s elements, %12s, timestamp (long): %14d, time: %6d ms", elements, getElementName(), from, timestamp, time));
	}
	
	private void traceTotal(String from, int elements, long time){
		LogHelper.getLogger().trace(String.format("   Total     %5d %30s elements, %12s,                   %14s  time: %6d ms", elements, getElementName(), from, " ", time));
	}
	
	private void traceLoading(String from, int elements){
		LogHelper.getLogger().trace(String.format("   Loading   %5d %30s elements, %12s ...", elements, getElementName(), from));
	}
	
	private void traceLock(String where){
		LogHelper.getLogger().trace(String.format("      Lock %6s  %30s elements", where, getElementName()));		
	}

}
