package com.obbebex.ite.model.versioning.util;

import com.obbebex.ite.common.util.Pair;
import com.obbebex.ite.model.common.api.factory.ObjectFactoryService;
import com.obbebex.ite.model.common.api.service.IdChangeEvent;
import com.obbebex.ite.model.common.api.service.IdEvent;
import com.obbebex.ite.model.common.api.service.IdEventListener;
import com.obbebex.ite.model.common.api.service.IdEventService;
import com.obbebex.ite.model.common.api.service.ServiceLookup;
import com.obbebex.ite.model.common.api.versioning.AbstractVersion;
import com.obbebex.ite.model.document.util.RootIdSetElement;
import com.obbebex.ite.model.document.util.StructurePersistence;
import com.obbebex.ite.model.document.util.StructurePersistenceService;
import com.obbebex.ite.model.project.api.Project;
import com.obbebex.ite.model.project.util.ProjectMap;
import com.obbebex.ite.model.project.util.ProjectMapFactory;
import com.obbebex.ite.versioning.server.api.VersionTransferable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * A cache for adapters which are created for Transferable containers. All adapters of a project are kept in a map;
 * a separate cache is created lazily for each project.
 * Adapters can be created new (with a generated id) or from a transferable delivered from the server.
 * T - Transferable class
 * A - Adapter class
 */
public class AdapterCache<A extends AbstractVersion<?, ?, ?>, T extends VersionTransferable> {

	protected final ServiceLookup serviceLookup;
	protected final ObjectFactoryService objectFactory;
	protected final AdapterCacheProvider<A, T> cacheProvider;
	protected final Class<A> adapterClass;

	protected ProjectMap<ProjectCache> projectMap;

	/**
	 * Interface which should be implemented to provide instances and initialization methods for Adapter cached by 
	 * AdapterCache class.
	 */
	public interface AdapterCacheProvider<A extends AbstractVersion<?, ?, ?>, T extends VersionTransferable> {

		/**
		 * Method is called for initialization of AdapterMap with persisted values. Returns the root id and the
		 * root id set used by the cache.
		 */
		Pair<Long, RootIdSetElement> initialize(StructurePersistence persistence, ObjectFactoryService objectFactory, Project project, Map<Long, A> resultAdapterMap);

		/**
		 * Creating a new Adapter with given id
		 */
		A createAdapterInstance(Project project, StructurePersistence persistence, long id);

		/**
		 * Creating a new Adapter from the given transferable
		 */
		A createAdapterInstance(Project project, StructurePersistence persistence, T transferable);

	}


	/**
	 * Cache of the adapters of a single project, mapped by id.
	 */
	protected class ProjectCache implements IdEventListener {

		protected final Project project;
		protected final Map<Long, A> adapterMap;

		private final Class<A> adapterClass;

		private final RootIdSetElement rootIdSet;
		private final Long rootId;

		private StructurePersistenceService persistenceService = null;

		/**
		 * Both the constructor and initialize() are overridable paths: initialize() runs inside
		 * this constructor, so an overriding version sees subclass fields unset and rootId and
		 * rootIdSet still unassigned.
		 */
		public ProjectCache(Project project, Class<A> adapterClass) {
			this.project = project;
			this.adapterClass = adapterClass;
			// The map must exist before initialize(), because the provider fills it in place with
			// the persisted adapters.
			this.adapterMap = new HashMap<Long, A>();
			// fill cache
			Pair<Long, RootIdSetElement> pair = initialize();
			this.rootId = pair.getFirst();
			this.rootIdSet = pair.getSecond();
		}

		/**
		 * Reads the data from persistence and fills the adapterMap
		 * 
		 * @return root id and root id set
		 */
		protected Pair<Long, RootIdSetElement> initialize() {
			return cacheProvider.initialize(getModelPersistence(), objectFactory, project, adapterMap); 
		}

		@Override
		public void handleEvent(IdEvent event) {
			// Only id changes are handled; every other IdEvent is ignored.
			if (event instanceof IdChangeEvent) {
				IdChangeEvent cEvent = (IdChangeEvent)event;

				notifyIdChanges(cEvent.getOldElementId(), cEvent.getNewElementId());
			}
		}

		/**
		 * Notifies a changed id; the adapter is moved to the new id in the adapterMap and the root id set.
		 */
		protected void notifyIdChanges(long oldId, long newId) {
			// Ids this cache does not hold are ignored. If newId is already present, its adapter
			// is replaced by the moved one.
			if (adapterMap.containsKey(oldId)) {
				// change id of adapter
				A adapter = adapterMap.remove(oldId);
				adapterMap.put(newId, adapter);
				// change the id of the persistence map
				rootIdSet.removeId(oldId);
				rootIdSet.addId(newId);

				// The adapter class's simple name is passed with rootId and the updated id set, so
				// persistence records the new set.
				String className = adapterClass.getSimpleName();

				// update mod
				getModelPersistence().notifyChange(rootId, className, rootIdSet);
			} 
		}

		protected StructurePersistence getModelPersistence() {
			// Only the service is cached; the persistence is fetched per call for this project.
			if (persistenceService == null) {
				persistenceService = serviceLookup.getSafeService(StructurePersistenceService.class);
			}
			StructurePersistence persistence = persistenceService.getPersistence(project);

			return persistence;
		}

		/**
		 * Get existing adapter by ID.
		 */
		public A getAdapter(long id) {
			return adapterMap.get(id);
		}

		/**
		 * Creates an empty Adapter with a new id. The id is generated by the object factory and added to the map.
		 */
		protected A createAdapter() {

			// create the new adapter
			long id = objectFactory.generateNewId();
			// The provider is called before anything is recorded, so if it throws, neither the map
			// nor the id set changes.
			A adapter = cacheProvider.createAdapterInstance(project, getModelPersistence(), id);

			adapterMap.put(id, adapter);
			rootIdSet.addId(id);

			String className = adapterClass.getSimpleName();

			// update mod
			getModelPersistence().notifyChange(rootId, className, rootIdSet);

			return adapter;
		}

		protected A createAdapter(T transferable) {
			// A null transferable falls back to a freshly generated id.
			if (transferable == null) {
				return createAdapter();
			}

			// use the id of the transferable
			long id = transferable.getId();

			// create the new adapter
			A adapter = cacheProvider.createAdapterInstance(project, getModelPersistence(), transferable);

			// The transferable's id is used unchanged; an adapter already held under that id is
			// replaced.
			adapterMap.put(id, adapter);
			rootIdSet.addId(id);

			String className = adapterClass.getSimpleName();

			// update mod
			getModelPersistence().notifyChange(rootId, className, rootIdSet);

			return adapter;
		}

		/**
		 * Removes the adapter with the given id
		 */
		protected void remove(long id) {

			// Persistence is notified even when the id was not held.
			adapterMap.remove(id);
			rootIdSet.removeId(id);

			String className = adapterClass.getSimpleName();

			// update mod
			getModelPersistence().notifyChange(rootId, className, rootIdSet);
		}

		protected List<A> getAllAdapters() {
			// Returns a copy, so callers can change the list without touching the cache.
			List<A> list = new ArrayList<A>(adapterMap.values());

			return list;
		}

		public Set<Long> getAllAdapterIds() {
			// Returns a copy of the key set for the same reason.
			Set<Long> ids = new HashSet<Long>(adapterMap.keySet());
			return ids;
		}

	}


	public AdapterCache(ObjectFactoryService objectFactory, ServiceLookup serviceLookup, AdapterCacheProvider<A, T> cacheProvider, Class<A> adapterClass) {
		this.serviceLookup = serviceLookup;
		this.objectFactory = objectFactory;
		this.cacheProvider = cacheProvider;
		this.adapterClass = adapterClass;
		// createProjectMap() is overridable and runs during construction, before subclass fields
		// are set.
		projectMap = createProjectMap();
	}

	/**
	 * Whenever you extend the AdapterCache you need to override this method but always use your ProjectCache implementation.
	 */
	protected ProjectMap<ProjectCache> createProjectMap() {
		ProjectMap.ObjectFactory<ProjectCache> factory = new ProjectMap.ObjectFactory<ProjectCache>() {

			@Override
			public ProjectCache create(Project project) {
				// The listener is registered only after the constructor has read the persisted
				// state, so id changes are tracked from then on.
				ProjectCache model = new ProjectCache(project, adapterClass);
				getIdEventService().addIdEventListener(project, model);
				return model;
			}
		};

		return ProjectMapFactory.createProjectMap(serviceLookup, factory);
	}

	/**
	 * Gets a saved current state of Adapter by ID.
	 */
	public A getAdapter(Project project, long id) {
		ProjectCache cache =  projectMap.get(project);
		return cache.getAdapter(id);
	}

	/**
	 * Remove adapter from ProjectCache
	 */
	public void remove(Project project, long id) {
		ProjectCache cache =  projectMap.get(project);
		cache.remove(id);
	}

	/**
	 * Create a new adapter and add it to the project cache
	 */
	public A createAdapter(Project project) {
		ProjectCache cache =  projectMap.get(project);
		return cache.createAdapter();
	}

	/**
	 * Create a new adapter from given Transferable and add it to the project cache
	 */
	public A createAdapter(Project project, T transferable) {
		ProjectCache cache =  projectMap.get(project);
		return cache.createAdapter(transferable);
	}

	public void notifyDeleteProject(Project project) {
		projectMap.notifyDelete(project);
	}

	protected IdEventService getIdEventService() {
		return serviceLookup.getSafeService(IdEventService.class);
	}

	public List<A> getAllAdapters(Project project) {
		ProjectCache cache =  projectMap.get(project);
		return cache.getAllAdapters();
	}

	public void notifyProjectClosed(Project project) {
		projectMap.notifyClose(project);
	}

	public Set<Long> getAllAdapterIds(Project project) {
		ProjectCache cache =  projectMap.get(project);
		return cache.getAllAdapterIds();
	}
	
}
