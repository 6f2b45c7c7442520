/*
 * Keeps a cache of adapters for one project's attributes, mirrors the records fetched through a
 * proxy, and fires an event on the event service whenever the cache or an attribute changes. init
 * fills the cache from the proxy's full list. reloadModel, and synchronizeModel after the proxy
 * syncs, reconcile the cache with that list by creating, updating or dropping adapters. The update
 * methods send an adapter's current fields, with one field changed, to the proxy and store the
 * returned record back in the adapter. The proxy reports server-side changes through
 * handleUpdates, which turns the id sets into server events.
 */
package com.obbebex.ite.model.project.logic;

import com.obbebex.event.api.Event;
import com.obbebex.event.api.EventService;
import com.obbebex.event.api.EventType;
import com.obbebex.event.util.EventFactory;
import com.obbebex.ite.common.util.NullSafeHelper;
import com.obbebex.ite.common.util.ServiceLookup;
import com.obbebex.ite.common.util.progress.ProgressHelper;
import com.obbebex.ite.logging.api.Logger;
import com.obbebex.ite.logging.util.LogHelper;
import com.obbebex.ite.model.cache.util.Cache;
import com.obbebex.ite.model.cache.util.SimpleAdapterCache;
import com.obbebex.ite.model.common.api.async.AsyncManager;
import com.obbebex.ite.model.common.api.async.AsyncUpdateHandler;
import com.obbebex.ite.model.common.api.async.SynchronizeTimestamp;
import com.obbebex.ite.model.common.api.exception.MissingRightException;
import com.obbebex.ite.model.event.util.CommonEvent;
import com.obbebex.ite.model.project.api.Attribute;
import com.obbebex.ite.model.project.api.Project;
import com.obbebex.ite.model.versioning.util.InitMonitor;
import com.obbebex.ite.project.server.api.ProjectAttribute;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

import org.eclipse.core.runtime.IProgressMonitor;

/**
 * Manages the project attribute adapters and their server transferables.
 * 
 */
public class ProjectAttributeManager implements AsyncManager, AsyncUpdateHandler, InitMonitor.InitCallable  {
	
	private final Logger logger = LogHelper.getLogger();
	private final Project project;
	private final ProjectAttributeProxy proxy;
	/**
	 * Holds adapters looked up by attribute id. Apart from the constructor and init, it is read
	 * through getAdapterCache so that the initialization check runs first.
	 */
	private final Cache< AttributeAdapter> adapterCache;
	private final EventService eventService;
	private final ServiceLookup serviceLookup;
	private final InitMonitor initMonitor;
	private final long projectId;
	
	/**
	 * Rejects a null project, lookup or proxy with IllegalArgumentException. It then registers
	 * this object on the proxy as its async update handler, so handleUpdates may be called from
	 * then on, even before init has filled the cache.
	 */
	public ProjectAttributeManager(ServiceLookup serviceLookup, Project project,ProjectAttributeProxy proxy ){
		if (project == null) {
            //TODO create a more specific exception
            throw new IllegalArgumentException("project argument is null");
        }
        if (serviceLookup == null) {
            //TODO create a more specific exception
            throw new IllegalArgumentException("serviceLookup argument is null");
        }
        if (proxy == null) {
            //TODO create a more specific exception
            throw new IllegalArgumentException("proxy argument is null.");
        }
        this.serviceLookup = serviceLookup;
        this.project = project;
        this.eventService = serviceLookup.requireService(EventService.class);
        
        this.proxy = proxy;
        this.proxy.addAsyncUpdateHandler( this);
        adapterCache = new SimpleAdapterCache<AttributeAdapter>();
        projectId= project.getProjectId();
        initMonitor = new InitMonitor();

	}
	
	/**
	 * Passes this object, as the InitCallable, to the InitMonitor. Every access through
	 * getAdapterCache comes through here.
	 */
	private void checkInitialized() {
		initMonitor.checkInitialized( this);
	}
	
	//call only if initMonitor building the cache map is empty and synchronizationMonitor is locked 
	//or during build up when no thread could access this class
	public synchronized void init(){
        List<ProjectAttribute> transferableList = proxy.getAllProjectAttributes();
        // A null list returns before anything is added, which leaves the cache empty.
        if( transferableList == null){
            return;
        }
        List<AttributeAdapter> allAttributes=new ArrayList<AttributeAdapter>();
        for (ProjectAttribute transferable : transferableList) {
			// Adapters are built directly rather than through createAdapter, so init fires no
			// CREATED events.
			AttributeAdapter adapter = new AttributeAdapter( project, transferable, this);
            allAttributes.add( adapter);
			
		}
        adapterCache.addAdapterCollection( allAttributes);

	}
	
	@Override
	public SynchronizeTimestamp forceSynchronizeModel(
		IProgressMonitor progressMonitor, SynchronizeTimestamp timestamp) {
		// Forcing a sync does the same work as a normal synchronizeModel here.
		return synchronizeModel( progressMonitor, timestamp);
	}

	@Override
	public Class<?> getElementClass()
	{
		return Attribute.class;
	}
	
	@Override
	public String getElementName()
	{
		return "Project Attribute";
	}
	
	@Override
	public void initializeProxy(IProgressMonitor progressMonitor) {
		proxy.initialize( progressMonitor);
		
	}
	@Override
	public boolean isVersionedElement() {
		return false;
	}
	
	@Override
	public void loadCompleteHistoryIntoProxy(IProgressMonitor progressMonitor) {
		proxy.loadCompleteHistory( progressMonitor);
		
	}
	/**
	 * Force reloading complete model. Precondition: Model is already init and available.
	 * Do not use if not necessary, use "synchronizeModel(...)" if possible.
     * Updates the cache with transferables.  
     * @param progressMonitor
     */
	@Override
    public synchronized void reloadModel(IProgressMonitor progressMonitor)
    {
        {
        	// Each id that appears in the proxy list is removed from this set. The ids left at the
        	// end belong to adapters the proxy no longer lists.
        	Set<Long> existingIds=getAdapterCache().getAdapterIds();
            List<ProjectAttribute> transferableList=proxy.getAllProjectAttributes();
            
            for (ProjectAttribute transferable : transferableList)
            {
                Long id = transferable.getId();
                AttributeAdapter adapter=getAdapterCache().getAdapter( id);
                // For example, if the cache holds ids 1 and 2 and the proxy returns 2 and 3, then
                // adapter 2 is updated in place and 3 gets a new adapter with a CREATED event. Id
                // 1 stays in existingIds and is removed below with a DELETED event.
                if( adapter==null ){
                	adapter = createAdapter( transferable);
                }
                else {
                    adapter.updateTransferable( transferable);
                }
                existingIds.remove(  id);
            }

            for (Long id : existingIds) {
            	AttributeAdapter adapter = getAdapterCache().removeAdapter( id.longValue());
            	// The DELETED event is fired only when the cache actually returned a removed
            	// adapter.
            	if( adapter != null){
            		fireEvent(EventFactory.createEvent(adapter, CommonEvent.DELETED));
            	}
			}
            
        }
    }
	
	/**
	 * Reuses a cached adapter with the same id if there is one; otherwise it adds a new one and
	 * keeps the adapter that addAdapter returns. CREATED is fired in both cases.
	 */
	private AttributeAdapter createAdapter(ProjectAttribute transferable){
		AttributeAdapter adapter =getAdapterCache().getAdapter( transferable.getId());
		if (adapter == null) {
			adapter= new AttributeAdapter( project, transferable, this);
			adapter=getAdapterCache().addAdapter( adapter);
		}
		fireEvent(EventFactory.createEvent( adapter, CommonEvent.CREATED));
        return adapter;
	}
	
	/**
	 * 
	 * @throws MissingRightException if the current user is not project manager.
	 */
	protected void checkRights() throws MissingRightException{
		// The role is asked of the proxy on each call. If the user lacks it, MissingRightException
		// is thrown before anything else happens.
		if (!hasUserProjectManagerRole()) {
			throw new MissingRightException(301);
		}
	}
	
    protected ProjectAttributeProxy getProxy() {
		return proxy;
	}
    protected void fireEvent(Event event)
    {
        eventService.fireEvent( event);
    }
    protected ServiceLookup getServiceLookup() {
		return serviceLookup;
	}

	@Override
    public SynchronizeTimestamp synchronizeModel(IProgressMonitor progressMonitor, SynchronizeTimestamp timestamp)
    {
        // The proxy synchronizes first. Then the whole cache is reconciled against the proxy's
        // full list, and the proxy's new timestamp is returned.
        SynchronizeTimestamp newTimestamp=proxy.synchronize( progressMonitor, timestamp);
        reloadModel( progressMonitor);
        return newTimestamp;
    }	
	
	protected boolean hasUserProjectManagerRole() {
		return getProxy().isUserInProjectManagerRole();
	}

	@Override
	public void handleUpdates(Set<Long> addedIds, Set<Long> updatedIds, Set<Long> removedIds) {
		// Added and updated ids are merged into one set, so an id present in both yields only one
		// event.
		Set<Long> ids=new HashSet<Long>();
		ids.addAll( addedIds);
		ids.addAll( updatedIds);
		Iterator<Long> idIterator;
		Long id;
		List<Event> eventList=new LinkedList<Event>();
		idIterator=ids.iterator();
		while ( idIterator.hasNext()  )
		{
			id= idIterator.next();
			AttributeAdapter attribute=getAdapterCache().getAdapter(id );
			// The event type depends on whether the cache holds the id, not on which set it came
			// from. An added id that is already cached yields SERVER_UPDATED. An uncached id
			// yields SERVER_CREATED with a null attribute.
			EventType eventType= attribute == null? CommonEvent.SERVER_CREATED: CommonEvent.SERVER_UPDATED;
			eventList.add( EventFactory.createEvent( getElementClass(), eventType, attribute) );
		}
		idIterator=removedIds.iterator();
		while ( idIterator.hasNext() )
		{
			id= idIterator.next();
			// Null ids are logged and skipped. Each other id yields a SERVER_DELETED event that
			// carries only the element class, not the id.
			if(id == null){
				logger.error( "null id in removedIds set at "+getClass().getSimpleName()+"::handleUpdates(...)");
			}else{
				eventList.add( EventFactory.createEvent(getElementClass(), CommonEvent.SERVER_DELETED) );				
			}
		}
		
		Event event;
		idIterator=null;
		// Events are collected first and fired only after both id sets have been processed.
		Iterator<Event> iterator =eventList.iterator();
		while ( iterator.hasNext() )
		{
			event= iterator.next();
			fireEvent(event);			
		}
	}

	@Override
	public void initializeModel(IProgressMonitor progressMonitor) {
		// Two work units are declared, and only the initialization check runs between start and
		// finish.
		ProgressHelper progress=new ProgressHelper(progressMonitor, this.getElementName(), 2);
		checkInitialized();
		progress.finish();
	}
	
	private Cache<AttributeAdapter> getAdapterCache(){
		checkInitialized();
		return adapterCache;
	}
	
	protected long getProjectId() {
		return projectId;
	}

	
	/**
	 * Update flags for adapter at server and UI.
	 * @param adapter
	 * @param flags
	 */
	protected void updateFlags(AttributeAdapter adapter, long flags) {
		 // The proxy's updateAttribute replaces every field at once, so all the other fields are
		 // read from the adapter and sent unchanged with the new flags. The returned record is
		 // stored in the adapter before a PROPERTY event named "flags" is fired.
		 long id =adapter.getElementId();
		 String name = adapter.getName();
		 String description = adapter.getDescription();
		 Attribute.Type type = adapter.getType();
		 Object value = adapter.getValue();
		 ProjectAttribute transferable= getProxy().updateAttribute(id, name, description, type, value, flags);
		 adapter.updateTransferable(transferable);
		 fireEvent(EventFactory.createEvent( adapter, CommonEvent.PROPERTY, "flags"));
	}
	/**
	 * Update name for adapter at server and UI.
	 * @param adapter
	 * @param name
	 */
	protected void updateName(AttributeAdapter adapter, String name) {
		 // Follows the same pattern as updateFlags; only the name is new, and the event property
		 // is "name".
		 long id =adapter.getElementId();
		 String description = adapter.getDescription();
		 Attribute.Type type = adapter.getType();
		 Object value = adapter.getValue();
		 long flags = adapter.getFlags();
		 ProjectAttribute transferable= getProxy().updateAttribute(id, name, description, type, value, flags);
		 adapter.updateTransferable(transferable);
		 fireEvent(EventFactory.createEvent( adapter, CommonEvent.PROPERTY, "name"));
		
	}
	/**
	 * Follows the same pattern as updateFlags, with the new value sent and a "value" property
	 * event.
	 */
	protected void updateValue(AttributeAdapter adapter, Object value) {
		 long id =adapter.getElementId();
		 String name = adapter.getName();
		 String description = adapter.getDescription();
		 Attribute.Type type = adapter.getType();
		 long flags = adapter.getFlags();
		 ProjectAttribute transferable= getProxy().updateAttribute(id, name, description, type, value, flags);
		 adapter.updateTransferable(transferable);
		 fireEvent(EventFactory.createEvent( adapter, CommonEvent.PROPERTY, "value"));
		
	}
	/**
	 * Follows the same pattern as updateFlags, with the new description sent and a "description"
	 * property event.
	 */
	protected void updateDescription(AttributeAdapter adapter, String description) {
		 long id =adapter.getElementId();
		 String name = adapter.getName();
		 Attribute.Type type = adapter.getType();
		 Object value = adapter.getValue();
		 long flags = adapter.getFlags();
		 ProjectAttribute transferable= getProxy().updateAttribute(id, name, description, type, value, flags);
		 adapter.updateTransferable(transferable);

		 fireEvent(EventFactory.createEvent( adapter, CommonEvent.PROPERTY, "description"));
	}
	public void deleteAttribute(AttributeAdapter adapter) {
		long attributeId = adapter.getElementId();
		// Only ids above zero are deleted through the proxy. In every case the adapter is still
		// removed from the cache and DELETED is fired.
		if(attributeId > 0){
			ProjectAttributeProxy proxy = getProxy();
			proxy.deleteProjectAttribute( attributeId);
		}
		getAdapterCache().removeAdapter(adapter);
		fireEvent(EventFactory.createEvent( adapter, CommonEvent.DELETED));
		
	}
	
	public AttributeAdapter createAttribute(String name, AttributeAdapter.BaseType baseType,Attribute.Type type) throws MissingRightException{
		// Rights are checked before the proxy call, so a user without the project manager role
		// changes neither the server nor the cache.
		checkRights();
		ProjectAttribute transferable = getProxy().createAttribute(name, baseType, type);
		// If the cache already holds the returned id, createAdapter reuses that adapter instead of
		// adding a second one.
		return createAdapter( transferable);
	}
	
	public List<? extends Attribute> getProjectAttributes(){
		return getAdapterCache().getAdapterList();
	}
	/**
	 * 
	 * @param name
	 * @return attribute with given name or null, if no one exists.
	 */
	 public Attribute getProjectAttribute(String name){
		 // Scans linearly in the cache's list order and returns the first adapter whose name
		 // matches. With duplicate names, that order decides which adapter is returned.
		 List<AttributeAdapter> adapterList = getAdapterCache().getAdapterList();
		 for (Iterator<AttributeAdapter> iterator = adapterList.iterator(); iterator.hasNext();) {
			 AttributeAdapter attribute = (AttributeAdapter) iterator.next();
			if(NullSafeHelper.areEqual(name, attribute.getName())){
				return attribute;
			}
		}
		 return null;
	 }
}
