package com.obbebex.ite.model.project.util;

import com.obbebex.ite.model.Activator;
import com.obbebex.ite.model.common.api.async.AbstractAsyncManager;
import com.obbebex.ite.model.common.api.service.BundleContextServiceLookup;
import com.obbebex.ite.model.common.api.service.ServiceLookup;
import com.obbebex.ite.model.event.util.AbstractEventSource;
import com.obbebex.ite.model.project.api.Project;
import com.obbebex.ite.model.project.api.ProjectControllerAccess;
import com.obbebex.ite.model.project.api.ProjectExtension;

import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Base of the services of a plug-in (Declarative Services components) that keep one manager per
 * project, made on first use: the manager is the async manager of the project's elements. The
 * service is the event source of the elements and a project extension: the plug-in's data of a
 * deleted project is deleted on the server, the manager of a closed project is closed and dropped
 * with what it holds.
 *
 * @param <M>
 *            the manager of a project
 */
public abstract class AbstractProjectMapService<M extends AbstractAsyncManager> extends AbstractEventSource implements
		ProjectExtension {

	private final String name;

	protected final ServiceLookup serviceLookup;

	protected final ProjectMap<M> managerMap;

	/** The managers made so far with their projects, so that a closed project's one can be closed. */
	private final Map<M, Project> managers = new LinkedHashMap<M, Project>();

	/**
	 * @param name
	 *            the name of the project extension
	 */
	protected AbstractProjectMapService(String name) {
		this.name = name;
		this.serviceLookup = new BundleContextServiceLookup(Activator.getBundleContext());
		this.managerMap = ProjectMapFactory.createProjectMap(serviceLookup, new ProjectMap.ObjectFactory<M>() {
			@Override
			public M create(Project project) {
				M manager = createManager(project);
				synchronized (managers) {
					managers.put(manager, project);
				}
				return manager;
			}
		});
	}

	/**
	 * @return a new manager of the project's elements.
	 */
	protected abstract M createManager(Project project);

	/**
	 * Stops the reloads of the manager, for a project that is closed.
	 */
	protected abstract void closeManager(M manager);

	/**
	 * Deletes the plug-in's data of the project on the server.
	 */
	protected abstract void deleteProject(Project project, M manager);

	/**
	 * @return the controller of the project's server.
	 */
	protected <K> K getController(Project project, Class<K> controllerClass) {
		return serviceLookup.getSafeService(ProjectControllerAccess.class).getSafeController(project, controllerClass);
	}

	public List<? extends M> getAsyncManager(Project project) {
		return Collections.singletonList(managerMap.get(project));
	}

	@Override
	public String getName() {
		return name;
	}

	@Override
	public void deleteProject(Project project) {
		deleteProject(project, managerMap.get(project));
		managerMap.notifyDelete(project);
	}

	@Override
	public List<String> getDependentExtensions() {
		return Collections.emptyList();
	}

	/**
	 * Closes and drops the project's manager with what it holds.
	 */
	@Override
	public void projectClosed(Project project) {
		synchronized (managers) {
			Iterator<Map.Entry<M, Project>> iterator = managers.entrySet().iterator();
			while (iterator.hasNext()) {
				Map.Entry<M, Project> manager = iterator.next();
				if (manager.getValue().equals(project)) {
					closeManager(manager.getKey());
					iterator.remove();
				}
			}
		}
		managerMap.notifyClose(project);
	}
}
