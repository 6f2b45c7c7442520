package com.obbebex.ite.model.project.logic;

import com.obbebex.ite.model.project.api.ProjectType;
import com.obbebex.ite.model.project.api.ProjectTypeService;
import com.obbebex.ite.project.server.api.ServerProject;
import com.obbebex.ite.util.LogHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;

/**
 * Caches the instances of {@link RemoteProjectAdapter Project}. After all there is a 1-1 relationship between the
 * existing Project instances and the transferable {@link com.obbebex.ite.project.server.api.ServerProject
 * ServerProject} instances.
 */
public class RemoteProjectCache {
	
	private static final Logger logger = LogHelper.getLogger();
	
	/**
	 * Mapping the ID of the project to the project adapter.
	 */
	private final Map<Long, RemoteProjectAdapter> projectMap;
	
	/**
	 * The ITE Service using the instance.
	 */
	private final ProjectServiceImpl service;
	
	/**
	 * Construct a {@link RemoteProjectCache}. The argument {@code service} must not be {@code null}.
	 * 
	 * @param service
	 *            the ITE Service using the instance.
	 */
	public RemoteProjectCache(final ProjectServiceImpl service) {
		super();
		this.service = service;
		
		this.projectMap = new HashMap<Long, RemoteProjectAdapter>();
		
		logger.trace(RemoteProjectCache.class.getName() + " created");
	}
	
	/**
	 * 
	 * @param trans
	 * @return the newly created adapter for {@code trans}, never {@code null}.
	 */
	public synchronized RemoteProjectAdapter createProject(final ServerProject trans) {
		
		final ProjectType projectType = getProjectTypeService().getProjectType(trans.getProjectTypeId());
		
		final RemoteProjectAdapter project = new RemoteProjectAdapter(this.service, projectType);
		project.updateTransferable(trans);
		this.projectMap.put(Long.valueOf(trans.getId()), project);
		return project;
	}
	
	/**
	 * Create a new adapter for <code>trans</code> or return the existing adapter registered in the cache from a
	 * previous call to one of the methods of this class. This method assures that there is a 1-1 relation between
	 * transferable and adapter instances.
	 * 
	 * @param trans
	 *            the transferable.
	 * @return the adapter for {@code trans}, either a newly created instance or the existing instance in the cache.
	 *         Never {@code null} for a non-<code>null</code> argument.
	 */
	public synchronized RemoteProjectAdapter loadProject(final ServerProject trans) {
		final long id = trans.getId();
		RemoteProjectAdapter adapter = getProject(id);
		if (adapter == null) {
			adapter = createProject(trans);
		}
		return adapter;
	}
	
	private ProjectTypeService getProjectTypeService() {
		return this.service.getProjectTypeService();
	}
	
	public synchronized void reboot() {
		this.projectMap.clear();
	}
	
	public synchronized RemoteProjectAdapter getProject(final long projectId) {
		return this.projectMap.get(Long.valueOf(projectId));
	}
	
	/**
	 * 
	 * @param transList
	 * @return a new non-{@code null} {@link List} of {@link RemoteProjectAdapter} instances for the project
	 *         transferables in <code>transList</code>. Transferables that cannot be loaded are skipped.
	 */
	public List<RemoteProjectAdapter> getProjects(final List<? extends ServerProject> transList) {
		final List<RemoteProjectAdapter> projects = new ArrayList<RemoteProjectAdapter>(transList.size());
		for (final Iterator<? extends ServerProject> iterator = transList.iterator(); iterator.hasNext();) {
			final ServerProject trans = iterator.next();
			try {
				final RemoteProjectAdapter project = loadProject(trans);
				projects.add(project);
			} catch (final RuntimeException e) {
				// Skip this project and continue with the next ones.
			}
		}
		return projects;
	}
}
