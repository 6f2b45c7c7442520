package com.obbebex.ite.model.project.util;

import com.obbebex.ite.model.common.api.service.IdService;
import com.obbebex.ite.model.common.api.service.IdServiceRegister;
import com.obbebex.ite.model.common.api.service.ServiceLookup;
import com.obbebex.ite.model.project.api.Project;

import java.util.HashMap;
import java.util.Map;

/**
 * Helper class to create map for a given object class. Every project can only
 * have one entry.
 * 
 * @param <T>
 *            The object class.
 */
public class DefaultProjectMap<T> implements ProjectMap<T> {

	private final Map<Project, T> map;

	private final Map<Long, Project> idMap;

	private final ServiceLookup serviceLookup;

	private final ProjectMap.ObjectFactory<T> factory;

	/**
	 * Creates a DefaultProjectMap.
	 * 
	 * @param serviceLookup
	 *            The {@link ServiceLookup}. Must not be {@code null}.
	 * @param objectFactory
	 *            The object factory. Must not be {@code null}.
	 */
	public DefaultProjectMap(final ServiceLookup serviceLookup, final ProjectMap.ObjectFactory<T> objectFactory) {
		super();
		if (serviceLookup == null || objectFactory == null) {
			throw new NullPointerException();
		}
		factory = objectFactory;

		this.serviceLookup = serviceLookup;
		map = new HashMap<Project, T>();
		idMap = new HashMap<Long, Project>();
	}

	@Override
	public synchronized T get(final long projectId) {
		Project project;
		// Lookups run under the lock. The check under the lock keeps two threads from both loading
		// the same id.
		if (idMap.containsKey(projectId)) {
			project = idMap.get(projectId);
		} else {
			synchronized (this) {
				if (idMap.containsKey(projectId)) {
					project = idMap.get(projectId);
				} else {
					final IdService<Project> idService = getIdService();
					project = idService.getObject(projectId, Long.valueOf(projectId));
					// A null result from the id service is stored too, and is rejected below on
					// every call until notifyDelete removes the id.
					idMap.put(Long.valueOf(projectId), project);
				}
			}
		}
		if (project == null) {
			final String message = new StringBuilder("There is no project with id ").append(projectId).toString();
			throw new IllegalArgumentException(message);
		}
		// Delegates so that the value is created through the factory in one place.
		return get(project);
	}

	@Override
	public synchronized T get(final Project project) {
		if (project == null) {
			throw new NullPointerException();
		}

		if (map.containsKey(project)) {
			return map.get(project);
		}
		synchronized (this) {
			// Rechecked under the lock so that the factory runs once per project while its entry
			// exists.
			if (map.containsKey(project)) {
				return map.get(project);
			}
			final T t = factory.create(project);
			map.put(project, t);
			return t;
		}

	}

	private IdService<Project> getIdService() {
		final IdServiceRegister register = serviceLookup.getSafeService(IdServiceRegister.class);
		final IdService<Project> idService = register.getIdService(Project.class);
		return idService;
	}

	@Override
	public void notifyClose(final Project project) {
		// Closing is handled like deleting. Both entries are dropped, and the next get creates a
		// fresh value.
		notifyDelete(project);
	}

	@Override
	public void notifyDelete(final Project project) {
		final IdService<Project> idService = getIdService();
		// The id is resolved before locking, so the id service is not called while holding the
		// monitor.
		final Long projectId = idService.getProjectId(project);
		synchronized (this) {
			map.remove(project);
			idMap.remove(projectId);
		}

	}

}
