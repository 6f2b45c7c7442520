package com.obbebex.ite.model.cache.util;

import com.obbebex.ite.model.common.api.service.ServiceLookup;
import com.obbebex.ite.model.project.api.Project;
import com.obbebex.ite.model.project.util.ProjectMap;
import com.obbebex.ite.model.project.util.ProjectMapFactory;

import java.util.HashMap;
import java.util.Map;

/**
 * A adapter cache offers a high level access on adapter.
 * 
 * @param <A>
 *            The adapter class.
 */
public class AdapterCache<A, T> {

	/** A service lookup. (Needed for the {@link ProjectMap}.) */
	protected final ServiceLookup serviceLookup;

	/** The project map with the project caches. */
	protected final ProjectMap<ProjectCache> projectMap;

	/** The cache provider for this cache. */
	protected final AdapterCacheProvider<A, T> cacheProvider;

	/**
	 * Interface to be implemented by a cache provider object.
	 * 
	 * @param <A>
	 *            The adapter class.
	 */
	public interface AdapterCacheProvider<A, T> {

		/**
		 * Creates a new adapter instance.
		 * 
		 * @param project
		 *            project.
		 * @param adapterId
		 *            The adapter id.
		 * @return A new adapter instance.
		 */
		A createAdapterInstance(final Project project, final long adapterId);

		/**
		 * Creates a new adapter instance from the given transferable.
		 * 
		 * @param project
		 *            project.
		 * @param transferable
		 *            the object the adapter is created from
		 * @return A new adapter instance.
		 */
		A createAdapterInstance(final Project project, final T transferable);

	}

	/**
	 * The class for a project cache. For each project a cache is stored.
	 * 
	 */
	protected class ProjectCache {

		/** The adapter map for this project. */
		private final Map<Long, A> adapterMap;

		/** The project for this cache. */
		private final Project project;

		/**
		 * Constructor.
		 * 
		 * @param project
		 *            A project.
		 */
		public ProjectCache(final Project project) {
			super();
			this.project = project;
			adapterMap = new HashMap<Long, A>();
		}

		/**
		 * 
		 * @param adapterId
		 *            The adapter id.
		 * @return The adapter for the id, or null if it not yet exists.
		 */
		public A getAdapter(final long adapterId) {
			return adapterMap.get(adapterId);
		}

		/**
		 * Returns an (new) instance of an A Adapter
		 */
		public A getAdapter(final T transferable, final long id) {
			// Despite the name, this returns the stored adapter when one exists for the id. The
			// transferable is used only when nothing is stored yet.
			A adapter = this.createAdapter(id, transferable);

			return adapter;
		}

		/**
		 * Creates and returns a new Adapter instance.
		 */
		protected A createAdapter(final long id, final T transferable) {
			A adapter = this.getAdapter(id);

			if (adapter == null) {

				// A null transferable means the adapter is built from the id alone. Otherwise it
				// is built from the transferable.
				if (transferable == null) {
					adapter = cacheProvider.createAdapterInstance(project, id);

				} else {
					adapter = cacheProvider.createAdapterInstance(project,
							transferable);
				}

				// The adapter is always keyed by the id passed in, even when it was built from a
				// transferable. A null result from the provider is stored too, and since lookup
				// treats null as absent, the next request calls the provider again.
				adapterMap.put(id, adapter);

			}

			return adapter;
		}

		/**
		 * Removes the adapter for the specified id from the project cache.
		 * 
		 * @param adapterId
		 *            The adapter id for the adapter to be removed.
		 */
		public void remove(final long adapterId) {
			adapterMap.remove(adapterId);
		}

	}

	/**
	 * Constructor.
	 * 
	 * @param serviceLookup
	 *            A service lookup.
	 * @param cacheProvider
	 *            The provider for this adapter cache.
	 */
	public AdapterCache(final ServiceLookup serviceLookup,
			final AdapterCacheProvider<A, T> cacheProvider) {
		this.serviceLookup = serviceLookup;
		this.cacheProvider = cacheProvider;
		// This must come after serviceLookup is assigned, because createProjectMap reads that
		// field.
		projectMap = this.createProjectMap();
	}

	/**
	 * Creates and returns a project map with the project cache objects.
	 * 
	 * @return A project map.
	 */
	private ProjectMap<ProjectCache> createProjectMap() {

		// Each ProjectCache keeps its project, so the provider receives that project whenever it
		// creates an adapter.
		final ProjectMap.ObjectFactory<ProjectCache> factory = new ProjectMap.ObjectFactory<ProjectCache>() {
			@Override
			public ProjectCache create(final Project project) {
				final ProjectCache model = new ProjectCache(project);

				return model;
			}
		};

		return ProjectMapFactory.createProjectMap(serviceLookup, factory);
	}

	/**
	 * 
	 * @param project
	 *            The project for which the adapter is requested.
	 * @param adapterId
	 *            The adapter id.
	 * @return The adapter for the id and project, or null if it not yet exists.
	 */
	public A getAdapter(final Project project, final long adapterId) {
		// This only looks up a stored adapter. It never creates one, and it returns null for an id
		// that has no adapter yet.
		return projectMap.get(project).getAdapter(adapterId);
	}

	/**
	 * Returns the stored adapter for the id, or creates, stores and returns a new one. The new one
	 * is built from the transferable if that is non-null, otherwise from the id.
	 */
	public A getAdapter(final Project project, final long adapterId,
			final T transferable) {
		return projectMap.get(project).getAdapter(transferable, adapterId);
	}

	/**
	 * Removes the adapter for the specified id and project.
	 * 
	 * @param project
	 *            The project for which the adapter should be removed.
	 * @param adapterId
	 *            The adapter id for the adapter to be removed.
	 */
	public void remove(final Project project, final long adapterId) {
		projectMap.get(project).remove(adapterId);
	}

	/**
	 * Notifies this project map that a project will be deleted.
	 * 
	 * @param project
	 *            A project that will be deleted.
	 */
	public void notifyDeleteProject(final Project project) {
		projectMap.notifyDelete(project);
	}

}
