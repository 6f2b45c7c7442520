/*
 * Keeps a client-side cache of a project's attribute sets in step with a remote
 * AttributeSetController. initializeData fills the AttributeSetProxyCache from the server.
 * reloadData compares a fresh server list against the cache, applies the differences, and reports
 * added, updated and removed ids to the registered AsyncUpdateHandlers. Each write operation calls
 * the controller first and only then mirrors the returned transferable into the cache. The reload
 * interval reported through waitTime is 30000 ms, and later cache access goes through
 * getProxyCache, which requires the job to be initialized and running.
 */
package com.obbebex.ite.model.common.impl.attributeset;

import com.obbebex.ite.attribute.server.api.AttributeSetController;
import com.obbebex.ite.attribute.server.api.AttributeSetTransferable;
import com.obbebex.ite.common.util.progress.ProgressCallback;
import com.obbebex.ite.common.util.progress.ProgressHelper;
import com.obbebex.ite.model.common.api.async.AbstractAsyncLoadJob;
import com.obbebex.ite.model.common.api.async.AsyncUpdateHandler;
import com.obbebex.ite.model.common.api.async.SynchronizeTimestamp;
import com.obbebex.ite.model.common.api.attributes.AttributeSet;
import com.obbebex.ite.model.common.api.service.ServiceLookup;
import com.obbebex.ite.model.common.impl.attributes.AttributeVendor;
import com.obbebex.ite.model.common.impl.attributes.VendorInfo;
import com.obbebex.ite.model.project.api.Project;

import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

public class AttributeSetAsyncProxy extends AbstractAsyncLoadJob implements AttributeSetProxy {
	private static final long RELOAD_TIME = 30000;//XXX configurable? give setTimeoutMs method to controllers?
	private final AttributeSetProxyCache proxyCache = new AttributeSetProxyCache();
	/**
	 * Handlers are notified in the order they were registered; adding the same handler twice makes
	 * it receive each update twice.
	 */
	private final List<AsyncUpdateHandler> listener = new LinkedList<AsyncUpdateHandler>();
	
	public AttributeSetAsyncProxy( ServiceLookup serviceLookup, Project project) {
		super(serviceLookup, project);
	}
	
	@Override
	public long waitTime() {
		return RELOAD_TIME;
	}
	
	@Override
	public String getElementName() {
		return "AttributeSet";
	}
	
	@Override
	public Class<?> getElementClass() {
		return AttributeSet.class;
	}
	
	@Override
	public void loadCompleteHistory(ProgressCallback progressCallback) {
		// Nothing is loaded here beyond the initialization check, because initializeData already
		// fetches every set of the project.
		checkInitialized();
		return;
	}

	@Override
	public void initializeData(ProgressCallback callback) {
		// The helper is given three steps: two increments and then finish.
		ProgressHelper progress = new ProgressHelper( callback, getElementName(), 3);
		AttributeSetController controller = getAttributeSetController();
		List<? extends AttributeSetTransferable> sets = controller.getAttributeSetsByProject( projectId );
		// A null server list returns early and leaves the cache as it is.
		if ( sets == null ) {
			return;
		}
		progress.increment();
		for (AttributeSetTransferable set : sets) {
			// Uses the field directly rather than getProxyCache, so the initialized and running
			// checks are not applied while filling the cache.
			proxyCache.addAttributeSet( set );
		}
		progress.increment();
		progress.finish();
	}

	@Override
	protected void reloadData(ProgressCallback callback, SynchronizeTimestamp syncTimestamp) {
		ProgressHelper progressHelper = new ProgressHelper(callback, getElementName(), 5);
		List<? extends AttributeSetTransferable> transferables = getAttributeSetController().getAttributeSetsByProject( projectId );
		if ( transferables == null ) {
			return;
		}
		Set<Long> addedIds = new HashSet<Long>();
		Set<Long> updatedIds = new HashSet<Long>();
		// start assuming all old ids were removed
		Set<Long> removedIds = new HashSet<Long>(getProxyCache().getAttributeSetIds());
		for (AttributeSetTransferable transferable : transferables) {
			// Null entries are skipped, so they neither add an id nor clear one from removedIds.
			if (transferable==null)
				continue;
			AttributeSetTransferable attribute = getProxyCache().getAttributeSet(transferable.getId());
			if (attribute == null) {
				addedIds.add(transferable.getId());
				getProxyCache().addAttributeSet(transferable);
			} 
			if (attribute != null) {
				long localModDate = attribute.getModificationDate();
				long remoteModDate = transferable.getModificationDate();
				// Only a strictly newer remote date counts as an update; for example local 1000
				// and remote 1500 updates the cache, while remote 1000 does not.
				if (remoteModDate > localModDate) {
					updatedIds.add(transferable.getId());
					getProxyCache().updateAttribute(transferable);
				}
			}
			//still present remotely, so it was not removed
			removedIds.remove(transferable.getId());
		}
		// The ids left over are in the cache but absent from the server. For example, cache
		// {1,2,3} against server {2,3,4} gives added {4} and removed {1}, and 2 or 3 counts as
		// updated only if its server date is newer.
		for (Long removedId : removedIds) {
			getProxyCache().removeAttributeSet(removedId);
		}
		progressHelper.increment();
		// Handlers are called on every reload, even when all three id sets are empty.
		for (AsyncUpdateHandler handler : getUpdateListener()) {
			handler.handleUpdates(addedIds, updatedIds, removedIds);
		}
		progressHelper.finish();
	}

	private AttributeSetController getAttributeSetController() {
		return controllerAccess.getSafeController( AttributeSetController.class);
	}

	@Override
	public void loadCompleteHistoryIntoCache(ProgressCallback progressCallback) {
		checkInitialized();
		return;
	}

	@Override
	public AttributeSetTransferable createAttributeSet(String name, String description) {
		// The server creates the set first, so the cache gains it only if the controller call
		// returns normally.
		AttributeSetTransferable transferable = getAttributeSetController().createAttributeSet( projectId, name, description );
		getProxyCache().addAttributeSet( transferable );
		return transferable;
	}

	@Override
	public void deleteAttributeSet(long attributeSetId) {
		// The set is deleted on the server before it is dropped from the cache.
		getAttributeSetController().deleteAttributeSet( attributeSetId );
		getProxyCache().removeAttributeSet( attributeSetId );
	}

	@Override
	public List<? extends AttributeSetTransferable> getAttributeSet(String name) {
		// A lookup by name always asks the server, not the cache; each match then refreshes its
		// cache entry, and the server list is returned as is.
		List<? extends AttributeSetTransferable> sets = getAttributeSetController().getAttributeSetsByName( projectId, name );
		if ( sets!= null && !sets.isEmpty()) {
			for (AttributeSetTransferable set : sets) {
				getProxyCache().updateAttributeSet( set );
			}
		}
		return sets;
	}

	@Override
	public AttributeSetTransferable updateAttributeSet(long id, String name, String description) {
		AttributeSetTransferable transferable = getAttributeSetController().updateAttributeSet( id, name, description );
		getProxyCache().updateAttributeSet( transferable );
		return transferable;
	}

	@Override
	public List<AttributeSetTransferable> getAttributeSets() {
		// Served from the cache alone, without a server call.
		return getProxyCache().getAttributeSets();
	}

	@Override
	public String getElementClassName(AttributeVendor vendor) {
		return vendor.getElementClass().getName();
	}

	@Override
	public void assignAttributeSet(VendorInfo vendorInfo, long attributeSetId) {
		getAttributeSetController().assignAttributeSet( 
				projectId, vendorInfo.getElementClass(), vendorInfo.getElementId(), attributeSetId );
		// The set is read back from the server after assigning, so the cached copy reflects the
		// new assignment.
		AttributeSetTransferable transferable = getAttributeSetController().getAttributeSet(attributeSetId);
		getProxyCache().updateAttributeSet( transferable );
	}

	@Override
	public void deassignAttributeSet(VendorInfo vendorInfo) {
		getAttributeSetController().deassignAttributeSet( 
				projectId, vendorInfo.getElementClass(), vendorInfo.getElementId() );
		// The cache is asked for the vendor's set before it is refreshed, so it still holds the
		// assignment that the server has just removed.
		Long attributeSetId = getProxyCache().getAttributeSet(vendorInfo);
		AttributeSetTransferable transferable = getAttributeSetController().getAttributeSet(attributeSetId);
		getProxyCache().updateAttributeSet( transferable );
		
	}

	private AttributeSetProxyCache getProxyCache() {
		// Every cache access after initialization passes these two checks.
		checkInitialized();
		checkRunning();
		return proxyCache;
	}
	
	@Override
	public void addListener(AsyncUpdateHandler listener) {
		this.listener.add(listener);
	}
	
	@Override
	public void removeListener( AsyncUpdateHandler listener) {
		this.listener.remove(listener);
	}

	private List<AsyncUpdateHandler> getUpdateListener() {
		return listener;
	}
}
