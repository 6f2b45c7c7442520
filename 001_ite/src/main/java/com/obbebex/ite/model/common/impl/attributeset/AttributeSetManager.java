/*
 * Keeps a per-project cache of attribute sets in step with a remote attribute-set service reached
 * through an AttributeSetProxy, and serves the adapters' lookups, creation, renaming, deletion and
 * vendor assignment. Remote changes reach handleUpdates through the proxy listener and are turned
 * into reload events. Synchronization first refreshes the proxy's data, then merges every
 * transferred set into the cache through integrateAttributeSet. Most cache paths call
 * checkInitialized first, handing this manager to the InitMonitor as the callable whose init()
 * rebuilds the cache. Attribute operations are passed on to the AttributeService, which is looked
 * up on each call.
 */
package com.obbebex.ite.model.common.impl.attributeset;

import com.obbebex.ite.attribute.server.api.AttributeSetTransferable;
import com.obbebex.ite.attribute.server.api.VendorInfoTransferable;
import com.obbebex.ite.common.util.progress.ProgressCallback;
import com.obbebex.ite.model.common.api.async.AsyncManager;
import com.obbebex.ite.model.common.api.async.AsyncUpdateHandler;
import com.obbebex.ite.model.common.api.async.ConflictCallback;
import com.obbebex.ite.model.common.api.async.SynchronizeTimestamp;
import com.obbebex.ite.model.common.api.attributes.Attribute;
import com.obbebex.ite.model.common.api.attributes.AttributeService;
import com.obbebex.ite.model.common.api.attributes.AttributeSet;
import com.obbebex.ite.model.common.api.attributes.AttributeType;
import com.obbebex.ite.model.common.api.event.IteEvent;
import com.obbebex.ite.model.common.api.event.ReloadEvent;
import com.obbebex.ite.model.common.api.factory.ObjectFactoryService;
import com.obbebex.ite.model.common.api.service.IdService;
import com.obbebex.ite.model.common.api.service.IdServiceRegister;
import com.obbebex.ite.model.common.api.service.ServiceLookup;
import com.obbebex.ite.model.common.impl.attributes.AttributeVendor;
import com.obbebex.ite.model.common.impl.attributes.VendorInfo;
import com.obbebex.ite.model.event.util.EventFactory;
import com.obbebex.ite.model.event.util.EventSourceSupport;
import com.obbebex.ite.model.project.api.Project;
import com.obbebex.ite.model.project.util.ProjectMap;
import com.obbebex.ite.model.project.util.ProjectMapFactory;
import com.obbebex.ite.model.user.api.User;
import com.obbebex.ite.model.user.api.UserService;
import com.obbebex.ite.model.versioning.util.InitMonitor;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Project-based implementation of AttributeSet-Service.
 */
public class AttributeSetManager implements AsyncManager, AsyncUpdateHandler, InitMonitor.InitCallable {

	/** EventSource */
	private final EventSourceSupport eventSourceSupport;
	/** Services */
	private final ServiceLookup serviceLookup;
	
	/**
	 * Created lazily by getAdapterCache under the lock on this manager; init() clears and refills
	 * it.
	 */
	private AttributeSetManagerCache adapterCache;

	private final Project project;
	private final AttributeSetProxy proxy;
	private final InitMonitor initMonitor;

	/**
	 * Rejects a null service lookup or project, but accepts a null event source, because fireEvent
	 * skips firing when it is null.
	 */
	public AttributeSetManager(ServiceLookup serviceLookup, EventSourceSupport eventSourceSupport, Project project) {
		if(serviceLookup==null)
			throw new IllegalArgumentException("ServiceLookup is null!");
		if(project==null)
			throw new IllegalArgumentException("Project is null!");
		this.serviceLookup = serviceLookup;
		this.eventSourceSupport = eventSourceSupport;
		this.project = project;
		this.proxy = new AttributeSetAsyncProxy(serviceLookup, project);
		// Registering here makes the proxy deliver remote changes to handleUpdates for the
		// manager's whole lifetime.
		proxy.addListener(this);
		initMonitor = new InitMonitor();
	}

	private ServiceLookup getServiceLookup() {
		return serviceLookup;
	}
	@Override
	public void handleUpdates(Set<Long> toAdd, Set<Long> toUpdate, Set<Long> toRemove) {
		
		// A NEW event carries no element, since the new set is not in the cache yet; one event
		// fires per non-null id, so {5, null, 7} fires two events.
		for(Long localId : toAdd) {
			if(localId==null)
				continue;
			// New
			fireEvent(EventFactory.createReloadEvent(getElementClass(), ReloadEvent.ReloadType.NEW, null, false));
		}		
		// UPDATE events carry the cached adapter, which is null if the id was never cached.
		for(Long localId : toUpdate) {
			// Updated
			AttributeSet adapter = getAdapterCache().getAttributeSet(localId);
			fireEvent(EventFactory.createReloadEvent(getElementClass(), ReloadEvent.ReloadType.UPDATE, adapter, false));
		}
		for(Long localId : toRemove) {
			// Remove
			AttributeSet repo = getAdapterCache().getAttributeSet(localId);
			fireEvent(EventFactory.createReloadEvent(getElementClass(), ReloadEvent.ReloadType.DELETE, repo, false));
		}
	}
	
	private void fireEvent(IteEvent evt) {
		if(eventSourceSupport!=null)
			eventSourceSupport.fireEvent(evt);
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
	public boolean isVersionedElement() {
		return false;
	}
	@Override
	public void initializeCache(ProgressCallback monitor) {
		// TODO Check initialization, if init should be forced or not? join if needed?
		getProxy().initializeData(monitor);
	}
	private AttributeSetProxy getProxy() {
		return proxy;
	}
	@Override
	public void loadCompleteHistoryIntoCache(ProgressCallback monitor) {
		getProxy().loadCompleteHistoryIntoCache(monitor);
	}
	@Override
	public SynchronizeTimestamp synchronizeModel(ProgressCallback monitor, SynchronizeTimestamp ts) {
		return synchronizeModel(monitor, ts, null);		
	}
	@Override
	public SynchronizeTimestamp synchronizeModel(
			ProgressCallback monitor, SynchronizeTimestamp ts,
			ConflictCallback conflictCallback) {
		// The conflict callback is ignored, so this behaves exactly like forceSynchronizeModel.
		return forceSynchronizeModel(monitor, ts);		
	}
	@Override
	public SynchronizeTimestamp forceSynchronizeModel(ProgressCallback monitor, SynchronizeTimestamp ts) {
		// The proxy must be refreshed first so that getAttributeSets, called from
		// forceSynchronizeFromCache, returns the newly fetched sets.
		ts = getProxy().synchronize(monitor, ts);
		forceSynchronizeFromCache();
		return ts;
	}
	@Override
	public void synchronizeFromCache(ConflictCallback conflictCallback) {
		// TODO: CONFLICT HANDLING!
		forceSynchronizeFromCache();
	}
	@Override
	public synchronized void forceSynchronizeFromCache() {
		// Synchronize Attribute-Sets
		checkInitialized();
		List<AttributeSetTransferable> sets = getProxy().getAttributeSets();
		for(AttributeSetTransferable ast :  sets) {			
			// A null adapter makes integrateAttributeSet match each set only by its server id.
			integrateAttributeSet(null, ast);		
		}
	}
	/**
	 * Builds a ProjectMap whose factory makes a separate manager, with its own proxy and cache,
	 * for each project the map asks for.
	 */
	protected static ProjectMap<AttributeSetManager> createManagerMap(
			final ServiceLookup serviceLookup, final EventSourceSupport eventSource) {
		ProjectMap.ObjectFactory<AttributeSetManager> factory = 
				new ProjectMap.ObjectFactory<AttributeSetManager>() {
			@Override
			public AttributeSetManager create(Project project) {
				return new AttributeSetManager(serviceLookup, eventSource, project); 
			}
		};		
		return ProjectMapFactory.createProjectMap(serviceLookup, factory);
	}
	@Override
	public SynchronizeTimestamp reloadCache(ProgressCallback monitor, SynchronizeTimestamp ts) {
		// Only refreshes the proxy's data; unlike forceSynchronizeModel, it does not merge
		// anything into the adapter cache.
		return getProxy().synchronize(monitor, ts);		
	}
 
	private Project getProject() {
		return project;
	}
	/**
	 * Only AttributeSetAdapter carries an id; any other AttributeSet implementation yields null,
	 * as does null.
	 */
	protected static Long getId(AttributeSet object) {
		if(object==null)
			return null;
		if(object instanceof AttributeSetAdapter)
			return ((AttributeSetAdapter)object).getId();		
		return null;
	}
	protected static Long getProjectId(AttributeSet object) {
		if(object==null)
			return null;
		if(object instanceof AttributeSetAdapter)
			return ((AttributeSetAdapter)object).getProjectId();		
		return null;
	}
	
	protected AttributeSet getAttributeSet(Long id) {
		return getAdapterCache().getAttributeSet(id);
	}
	
	/**
	 * Getter for Attribute-Set cache
	 * @return attribute set cache.
	 */
	private AttributeSetManagerCache getAdapterCache() {
		checkInitialized();
		// The second check inside the lock keeps two threads from each creating their own cache.
		if(adapterCache==null) {
			synchronized(this) {
				if(adapterCache==null)
					adapterCache = new AttributeSetManagerCache();
			}
		}
		return adapterCache;
	}
	private void checkInitialized() {
		initMonitor.checkInitialized(this);		
	}
	@Override
	public synchronized void init() {
		// Clears all three cache maps first, so sets removed on the server do not survive a
		// re-initialization.
		getAdapterCache().reset();
		// Load sets...
		List<AttributeSetTransferable> sets = getProxy().getAttributeSets();
		for(AttributeSetTransferable ast :  sets) {
			// Vendor assignments are collected before the adapter is built, so each set's vendor
			// links are added together with the set.
			Set<VendorInfo> vendorSets = getVendorSets(ast);
			AttributeSet attributeSet = createAdapter(ast);					
			getAdapterCache().addAttributeSet(vendorSets,(AttributeSetAdapter)attributeSet);
		}
	}
	protected AttributeSet cloneAttributeSet(AttributeSet attributeSet) {
		if(attributeSet==null)
			return null;
		// TODO: Write test for clone...
		checkInitialized();
		return attributeSet.clone();
	}

	/**
	 * Name uniqueness is checked only against the local cache, before any server call; a duplicate
	 * name throws and nothing is sent.
	 */
	protected AttributeSet createAttributeSet(String name, String description) {
		// At first check if AttributeSet name exists!
		if(getAdapterCache().getAttributeSet(name)!=null)
			throw new IllegalArgumentException("There is already an Attribute-Set with that name in project!");
		AttributeSetTransferable transferable = getProxy().createAttributeSet(name, description);
		AttributeSet attributeSet = createAdapter(transferable);
		// The adapter is cached under the id and name the server returned, not the ones requested.
		getAdapterCache().addAttributeSet(getVendorSets(transferable), (AttributeSetAdapter)attributeSet);
		return attributeSet;
	}

	/**
	 * Returns an empty mutable set for a null transferable or a null vendor set, so callers can
	 * loop without null checks.
	 */
	private Set<VendorInfo> getVendorSets(AttributeSetTransferable transferable) {
		HashSet<VendorInfo> set = new HashSet<VendorInfo>();		
		if(transferable==null)
			return set;
		Set<VendorInfoTransferable> vendorSet = transferable.getVendorSet();
		if(vendorSet==null)
			return set;
		for(VendorInfoTransferable vit : vendorSet) {
			String elementClass = vit.getElementClass();
			Long elementId = vit.getElementId();
			VendorInfo vendorInfo = getAdapterCache().getVendorInfo(elementClass, elementId);
			set.add(vendorInfo);
		}
		return set;
	}

	private AttributeSet createAdapter(AttributeSetTransferable transferable) {
		checkInitialized();
		// The project id is resolved again through the IdService each time an adapter is built.
		AttributeSetAdapter attributeSetAdapter = new AttributeSetAdapter(this, transferable.getId(), getProjectId(),
				transferable.getName(), transferable.getDescription(), transferable.getCreationDate(), transferable.getCreationUser(), 
				transferable.getModificationDate(), transferable.getModificationUser());
		return attributeSetAdapter;
	}
	private long getProjectId() {
		IdServiceRegister register = getServiceLookup().getSafeService(IdServiceRegister.class);
		IdService<Project> idService = register.getIdService(Project.class);
		return idService.getId(getProject());
	}
	protected void deleteAttributeSet(AttributeSet attributeSet) {
		// The id comes from the IdService rather than the adapter; the server delete runs before
		// the cache removal, so if it throws the cache keeps the set.
		Long id = getAttributeSetId(attributeSet);
		getProxy().deleteAttributeSet(id);
		getAdapterCache().removeAttributeSet((AttributeSetAdapter)attributeSet);
	}

	protected AttributeSet getAttributeSetByName(String name) {
		return getAdapterCache().getAttributeSet(name);
	}
	protected List<? extends AttributeSet> getAttributeSetsByProject() {
		return getAdapterCache().getAttributeSetList();
	}

	protected void saveChanges(AttributeSetAdapter attributeSetAdapter) {
		if(attributeSetAdapter==null)
			throw new IllegalArgumentException("AttributeSet expected but null given!");
		if(attributeSetAdapter.getName()==null)
			throw new IllegalArgumentException("Name expected but null given!");
		if(attributeSetAdapter.getName().length()==0)
			throw new IllegalArgumentException("Name expected but zero letters given!");
		checkInitialized();
		// TODO Combine CREATE and UPDATE ATTRIBUTE-SET in ONE request?		
		AttributeSetTransferable transferable = null;
		// An id of zero or below marks a set not yet on the server, so it is created; otherwise
		// the existing server record is updated.
		if (attributeSetAdapter.getId() <= 0) {
			transferable = getProxy().createAttributeSet(attributeSetAdapter.getName(), attributeSetAdapter.getDescription());
		} else {
			transferable = getProxy().updateAttributeSet(attributeSetAdapter.getId(), attributeSetAdapter.getName(), attributeSetAdapter.getDescription());
		}		
		// Merges the server's answer back, so an adapter that was just created takes on its new
		// server id in the cache.
		integrateAttributeSet(attributeSetAdapter, transferable);
	}

	protected Attribute getAttributeByName(AttributeSetAdapter attributeSet, String name) {
		return getAttributeService().getAttribute(attributeSet, name);
	}
	protected List<Attribute> getAttributes(AttributeSet attributeSet) {
		if(attributeSet==null)
			return new ArrayList<Attribute>();
		return getAttributeService().getAttributeList(attributeSet);
	}
	protected AttributeSet getAttributeSet(AttributeVendor vendor) {
		return getAdapterCache().getAttributeSet(getVendorInfo(vendor));
	}
	protected void assignAttributeSet(AttributeVendor vendor, AttributeSet attributeSet) {
		// Add a mapping object to the server!
		long attributeSetId = ((AttributeSetAdapter)attributeSet).getId();
		VendorInfo vendorInfo = getVendorInfo(vendor);
		getProxy().assignAttributeSet(vendorInfo, attributeSetId);
		// Now update cache - add vendor to attribute-sets user-list.
		getAdapterCache().addAttributeSetVendor(vendorInfo, attributeSetId);
	}
	protected void deassignAttributeSet(AttributeVendor vendor) {
		// Remove a mapping object to the server!
		getProxy().deassignAttributeSet(getVendorInfo(vendor));
		// Now update cache - remove vendor to attribute-sets user-list.
		getAdapterCache().removeAttributeSetVendor(getVendorInfo(vendor));
	}
	/**
	 * Three cases. A set already cached under the server id is updated in place. An unknown set
	 * given with a local adapter, such as one saved with id 0 that the server answers with id 42,
	 * loses its old entry, takes id 42 and the server values, and is re-added. Otherwise a fresh
	 * adapter is cached.
	 */
	private void integrateAttributeSet(AttributeSetAdapter attributeSetAdapter,
			AttributeSetTransferable transferable) {
		if(transferable==null)
			return;
		AttributeSetAdapter attributeSet;
		AttributeSet as = getAdapterCache().getAttributeSet(transferable.getId());
		attributeSet = (AttributeSetAdapter)as;
		// Sets using this set:
		Set<VendorInfo> vendorSets = getVendorSets(transferable);
		if(attributeSet==null) {
			attributeSet = (AttributeSetAdapter)createAdapter(transferable);					
			if(attributeSetAdapter != null) {
				// Must run before updateValues, because removal looks up the map entries by the
				// adapter's old id and name.
				getAdapterCache().removeAttributeSet(attributeSetAdapter);
				attributeSetAdapter.updateValues(transferable.getId(), transferable.getName(), transferable.getDescription(),
						transferable.getCreationDate(), transferable.getCreationUser(),
						transferable.getModificationDate(), transferable.getModificationUser());				
				attributeSet = attributeSetAdapter;
			}
			getAdapterCache().addAttributeSet(vendorSets, attributeSet);
		} 
		else {																						
			attributeSet.updateValues(transferable.getId(), transferable.getName(), transferable.getDescription(), 
					transferable.getCreationDate(), transferable.getCreationUser(), transferable.getModificationDate(), transferable.getModificationUser());						
			// After updateValues the adapter already has the new name; the fresh adapter passed
			// here only supplies the id, so the cached instance stays the same object.
			getAdapterCache().updateAttributeSet(attributeSet.getName(), transferable.getName(), (AttributeSetAdapter)createAdapter(transferable), vendorSets);
		}		
	}
	private VendorInfo getVendorInfo(AttributeVendor vendor) {
		Long elementId = vendor.getElementId();
		// The class name comes from the proxy, so keys built here match the ones getVendorSets
		// builds from server data.
		String elementClass = getProxy().getElementClassName(vendor);
		return getAdapterCache().getVendorInfo(elementClass, elementId);
	}
	protected User getUser(String userName) {
		UserService service = getServiceLookup().getSafeService(UserService.class);
		return service.findUser(userName);		
	}
	protected Attribute getAttribute(AttributeSetAdapter attributeSet,
			String name) {
		return getAttributeService().getAttribute(attributeSet,name);		
	}
	private Long getAttributeSetId(AttributeSet attributeSet) {
		IdServiceRegister register = getServiceLookup().getSafeService(IdServiceRegister.class);
		IdService<AttributeSet> idService = register.getIdService(AttributeSet.class);			
		return idService.getId(attributeSet);
	}
	protected String getCurrentUserName() {
		UserService service = getServiceLookup().getSafeService(UserService.class);
		return service.getCurrentUserName();
	}
	protected long getNewLocalId() {
		// Ids come from the shared ObjectFactoryService, not from this manager.
		return getObjectFactoryService().generateNewId();
	}
	private ObjectFactoryService getObjectFactoryService() {
		return getServiceLookup().getSafeService(ObjectFactoryService.class);
	}
	private AttributeService getAttributeService() {
		// Looked up on each call rather than stored, so the current registered AttributeService is
		// always used.
		return getServiceLookup().getSafeService(AttributeService.class);
	}
	protected Attribute addAttribute(AttributeSetAdapter attributeSet,
			Attribute attribute) {
		return getAttributeService().addAttribute(attributeSet, attribute);		
	}
	protected Attribute createAttribute(AttributeSetAdapter attributeSet,
			AttributeType type, String name) {
		return getAttributeService().createAttribute(attributeSet, type,  name);
	}
	protected void deleteAttribute(AttributeSetAdapter attributeSet, String name) {
		getAttributeService().deleteAttribute(attributeSet, name);
	}

}
