/*
 * Hands out caches for transferable objects, one per project and class, creating each on first
 * request and reusing it afterwards. A ProjectMap, built with a factory that makes a
 * ProjectContainer per project, supplies the container for each call. Each container owns a cache
 * directory, one daemon worker executor and an EntityManagerFactory that is opened with the first
 * database-backed cache. A system property switches new caches to in-memory variants; otherwise
 * they use Derby through that factory, and version caches are wrapped in a soft-reference layer
 * that is given the worker executor. Closing or deleting a project's caches stops the worker and
 * closes the factory and connection before the ProjectMap is notified.
 */
package com.obbebex.ite.model.cache.impl;

import com.obbebex.ite.model.cache.api.Deserializer;
import com.obbebex.ite.model.cache.api.TransferableCache;
import com.obbebex.ite.model.cache.api.TransferableCacheService;
import com.obbebex.ite.model.cache.api.VersionTransferableCache;
import com.obbebex.ite.model.common.api.service.ServiceLookup;
import com.obbebex.ite.model.common.api.service.WorkspaceLocationService;
import com.obbebex.ite.model.project.api.Project;
import com.obbebex.ite.model.project.api.ProjectPersistence;
import com.obbebex.ite.model.project.api.ProjectService;
import com.obbebex.ite.model.project.util.ProjectMap;
import com.obbebex.ite.model.project.util.ProjectMapFactory;
import com.obbebex.ite.model.server.api.ServerConnection;
import com.obbebex.ite.model.server.api.ServerService;
import com.obbebex.ite.versioning.server.api.VersionTransferable;

import java.io.File;
import java.io.Serializable;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;

import javax.persistence.EntityManagerFactory;

public class TransferableCacheServiceImpl implements TransferableCacheService {

	public static final boolean PERFORMANCE_PROXY = false;
	/**
	 * While true, each Derby version cache is wrapped in SoftRefVersionTransferableCache.
	 */
	public static final boolean SOFT_REFERENCE_PROXY = true;
	protected final ServiceLookup serviceLookup;

	private final ProjectMap<ProjectContainer> projectCacheMap;

    /**
     * The property is read anew on every cache creation, so a change affects only caches created
     * afterwards. Unset, or any value other than "true" in any letter case, gives false.
     */
    protected static boolean getOnlyInMemoryProperty() {
    	final String property = System.getProperty("com.obbebex.ite.transcache.inmemory");
    	if (property != null) {
    		return Boolean.parseBoolean(property);
    	}
		return false;
	}
	/**
	 * Holds one project's caches and database state, and serves as the ThreadFactory of its own
	 * executor.
	 */
	private class ProjectContainer implements ThreadFactory {

		/**
		 * Concurrent maps allow the first, unlocked lookup in the getters; entries are only added
		 * while holding the container's lock.
		 */
		private final Map<Class<?>, TransferableCache<?>> classCacheMap;
		private final Map<Class<?>, VersionTransferableCache<?>> classVersionCacheMap;
		/**
		 * Set once at construction through getIdentifier; used both to open the factory and to
		 * close the Derby connection.
		 */
		private final File derbyDirectory;
		private final ExecutorService executorService;

		/**
		 * Lazily initialized while synchronized on <code>this</code>.
		 */
		private EntityManagerFactory entityManagerFactory;

		/**
		 * A null project fails at once; getIdentifier may throw IllegalStateException for a remote
		 * project without an open connection.
		 */
		public ProjectContainer(final Project project)
		{
			if (project==null) {
				throw new NullPointerException();
			}
			executorService = Executors.newSingleThreadExecutor(this);
			derbyDirectory = getIdentifier(project);
			classCacheMap = new ConcurrentHashMap<Class<?>, TransferableCache<?>>();
			classVersionCacheMap = new ConcurrentHashMap<Class<?>, VersionTransferableCache<?>>();
		}

		/**
		 * The first call asks DerbyAccess for a factory on derbyDirectory, passing
		 * TransferableClassEntity and "cache"; later calls return that same factory. It is made
		 * under the lock so that two first callers do not open two factories.
		 */
		private EntityManagerFactory getFactory() {
			if (entityManagerFactory!=null) {
				return entityManagerFactory;
			}
			synchronized (this) {
				if (entityManagerFactory == null) {
					final Class<TransferableClassEntity> entityClass = TransferableClassEntity.class;
					entityManagerFactory = DerbyAccess.initializeFactory(derbyDirectory, entityClass, "cache");
				}
				return entityManagerFactory;
			}
		}

		/**
		 * Check, lock, check again: the second lookup under the lock stops two threads that both
		 * missed from creating two caches for one class. Only the first call's deserializer is
		 * used; later calls get the existing cache whatever deserializer they pass.
		 */
		@SuppressWarnings("unchecked")
		public <T extends Serializable> TransferableCache<T> getTransferableCache(final Class<T> transferableInterface, final Deserializer deserializer) {
			TransferableCache<?> cache = classCacheMap.get(transferableInterface);
			if (cache!=null) {
				return (TransferableCache<T>) cache;
			}
			synchronized (this) {
				cache = classCacheMap.get(transferableInterface);
				if (cache==null) {
					cache = createCache(transferableInterface, deserializer);
					classCacheMap.put(transferableInterface, cache);
				}
				return (TransferableCache<T>) cache;
			}
		}

		/**
		 * Same pattern for version caches, kept in a separate map, so one class can have both a
		 * plain cache and a version cache.
		 */
		@SuppressWarnings("unchecked")
		public <T extends VersionTransferable> VersionTransferableCache<T> getVersionTransferableCache(final Class<T> transferableInterface, final Deserializer deserializer) {
			VersionTransferableCache<?> cache = classVersionCacheMap.get(transferableInterface);
			if (cache!=null) {
				return (VersionTransferableCache<T>) cache;
			}
			synchronized (this) {
				cache = classVersionCacheMap.get(transferableInterface);
				if (cache==null) {
					cache = createVersionCache(transferableInterface, deserializer);
					classVersionCacheMap.put(transferableInterface, cache);
				}
				return (VersionTransferableCache<T>) cache;
			}
		}

		/**
		 * Picks in-memory or Derby-backed storage; the deserializer and the factory are used only
		 * in the Derby case.
		 */
		private VersionTransferableCache<?> createVersionCache(final Class<? extends VersionTransferable> transferableInterface, final Deserializer deserializer) {
			@SuppressWarnings("unchecked")
			final Class<VersionTransferable> c = (Class<VersionTransferable>) transferableInterface;
			VersionTransferableCache<VersionTransferable> cache;
			if (getOnlyInMemoryProperty()) {
				cache = new InMemoryVersionTransferableCache<VersionTransferable>(c);
			}
			else {
				final EntityManagerFactory factory = getFactory();
				cache = new DerbyVersionTransferableCache<VersionTransferable>(factory, c, deserializer);
				if (SOFT_REFERENCE_PROXY) {
					cache = new SoftRefVersionTransferableCache<VersionTransferable>(cache, executorService);
				}
			}
			return cache;
		}

		/**
		 * Same choice as createVersionCache, but the Derby cache gets no soft-reference wrapper.
		 */
		private TransferableCache<?> createCache(final Class<?> transferableInterface, final Deserializer deserializer) {
			@SuppressWarnings("unchecked")
			final Class<Serializable> c = (Class<Serializable>) transferableInterface;
			TransferableCache<?> cache;
			if (getOnlyInMemoryProperty()) {
				cache = new InMemoryTransferableCache<Serializable>(c);
			}
			else {
				final EntityManagerFactory factory = getFactory();
				cache = new DerbyTransferableCache<Serializable>(factory, c, deserializer);
			}
			return cache;
		}

		public synchronized void close() {
			// The versions the soft-reference caches still hold are written before the database closes.
			executorService.shutdown();
			try {
				// Long.MAX_VALUE makes the wait unbounded in practice; on interrupt the flag is
				// restored and closing goes on without further waiting.
				executorService.awaitTermination(Long.MAX_VALUE, TimeUnit.NANOSECONDS);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
			// Still null if no Derby cache was ever created, for example in in-memory mode, so
			// only a factory that was opened gets closed.
			if (entityManagerFactory!=null) {
				if (entityManagerFactory.isOpen()) {
					entityManagerFactory.close();
				}
			}
			DerbyAccess.closeConnection(derbyDirectory);
		}

		/**
		 * Performs the same steps as close; deleteCaches then calls notifyDelete on the
		 * ProjectMap.
		 */
		public synchronized void delete() {
			close();
		}

		/**
		 * The daemon flag keeps an idle worker thread from holding the JVM open.
		 */
		@Override
		public Thread newThread(Runnable r) {
			Thread thread = new Thread(r);
			thread.setName("TransferableCache-Thread");
			thread.setDaemon(true);
			return thread;
		}

	}

	public TransferableCacheServiceImpl(final ServiceLookup serviceLookup) {
		this.serviceLookup = serviceLookup;

		projectCacheMap = createProjectCacheMap(serviceLookup);
	}

	private ProjectMap<ProjectContainer> createProjectCacheMap(final ServiceLookup serviceLookup)
	{
	    // The ProjectMap gets this factory for creating a project's container.
	    ProjectMap.ObjectFactory<ProjectContainer> factory = new ProjectMap.ObjectFactory<ProjectContainer>()
        {
            @Override
            public ProjectContainer create(final Project project)
            {
            	return new ProjectContainer(project);
            }
        };
	    return ProjectMapFactory.createProjectMap(serviceLookup, factory);
	}

	@Override
	public <T extends Serializable> TransferableCache<T> getTransferableCache(Project project, Class<T> transferableInterface, Deserializer deserializer) {
		// The ProjectMap supplies the project's container; the cache is then looked up or created
		// inside it.
		ProjectContainer projectContainer = projectCacheMap.get(project);
		return projectContainer.getTransferableCache(transferableInterface, deserializer);
	}

	@Override
	public <T extends VersionTransferable> VersionTransferableCache<T> getVersionTransferableCache(final Project project, final Class<T> transferableInterface, final Deserializer deserializer) {
		ProjectContainer projectContainer = projectCacheMap.get(project);
		return projectContainer.getVersionTransferableCache(transferableInterface, deserializer);
	}

	/**
	 * For a remote project, the folder is cache_<host>_<port>_id<server id> under the model
	 * workspace, or relative to the working directory if there is none; host h, port 8080 and
	 * server id 5 give cache_h_8080_id5. For other projects it is the "cache" folder in the
	 * project location. A remote project needs an open server connection, otherwise
	 * IllegalStateException.
	 */
	protected File getIdentifier(final Project project)
	{
		if (project.getPersistence() == ProjectPersistence.REMOTE) {
			final ServerConnection connection = getServerService().getOpenConnection();
			if (connection==null) {
				throw new IllegalStateException("No open Server Connection.");
			}
			final WorkspaceLocationService workspaceLocationService = serviceLookup.getSafeService(WorkspaceLocationService.class);
			final File modelWorkspace = workspaceLocationService.getModelWorkspace();
			final StringBuilder sb = new StringBuilder();
			sb.append("cache_");
			sb.append(connection.getHostName());
			sb.append("_");
			sb.append(connection.getHostPort());
			sb.append("_id");
			long projectId = getProjectService().getServerId(project);
			sb.append(projectId);
			if (modelWorkspace!=null) {
				return new File(modelWorkspace, sb.toString());
			}
			return new File(sb.toString());
		}
		return new File(project.getProjectLocation(), "cache");
	}

	private ServerService getServerService() {
		return serviceLookup.getSafeService(ServerService.class);
	}
	private ProjectService getProjectService() {
		return serviceLookup.getSafeService(ProjectService.class);
	}

	@Override
	public void closeCaches(final Project project) {
		// Closes the container before notifying the ProjectMap, so the worker and database are
		// shut down first.
		projectCacheMap.get(project).close();
        projectCacheMap.notifyClose(project);
	}

	@Override
	public void deleteCaches(final Project project) {
		projectCacheMap.get(project).delete();
		projectCacheMap.notifyDelete(project);
	}

}
