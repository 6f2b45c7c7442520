package com.obbebex.ite.execution.logic;

import com.obbebex.ite.model.Activator;
import com.obbebex.ite.model.common.api.async.AsyncManager;
import com.obbebex.ite.model.common.api.service.BundleContextServiceLookup;
import com.obbebex.ite.model.common.api.service.IdServiceRegister;
import com.obbebex.ite.model.common.api.service.ServiceLookup;
import com.obbebex.ite.model.event.util.AbstractEventSource;
import com.obbebex.ite.model.project.api.Project;
import com.obbebex.ite.model.project.api.ProjectExtension;
import com.obbebex.ite.model.project.api.ProjectExtensionService;
import com.obbebex.ite.versioning.server.api.ElementController;
import com.obbebex.ite.versioning.server.api.ElementTransferable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Base of the services of the elements the client reads from the server (procedures, test runs,
 * results, TRM server configurations, campaigns), each a Declarative Services component managing
 * one or more {@link StoredElementKind}s. It is the event source of its elements and a project
 * extension: the elements of a deleted project are deleted on the server, the managers of a closed
 * project are dropped.
 */
public abstract class StoredElementService extends AbstractEventSource implements ProjectExtension {

	private final ServiceLookup serviceLookup;
	private final List<StoredElementKind<?, ?>> kinds = new ArrayList<StoredElementKind<?, ?>>();

	protected StoredElementService() {
		serviceLookup = new BundleContextServiceLookup(Activator.getBundleContext());
	}

	ServiceLookup getServiceLookup() {
		return serviceLookup;
	}

	/**
	 * Adds a kind whose elements are asked for.
	 */
	protected <T extends ElementTransferable<?>, A extends StoredElementAdapter<T, ?, ?>> StoredElementKind<T, A>
			addKind(Class<T> transferableClass, Class<? extends ElementController<T, ?>> controllerClass,
					String elementName, Class<?> elementClass, int missingRightCode,
					StoredElementKind.AdapterFactory<T, A> adapterFactory) {
		StoredElementKind<T, A> kind = new StoredElementKind<T, A>(this, transferableClass, controllerClass,
				elementName, elementClass, missingRightCode, adapterFactory);
		kinds.add(kind);
		return kind;
	}

	/**
	 * Adds a kind whose elements are only preloaded: no caller asks for them.
	 */
	protected <T extends ElementTransferable<?>> void addPreloadedKind(Class<T> transferableClass,
			Class<? extends ElementController<T, ?>> controllerClass, String elementName, Class<?> elementClass) {
		kinds.add(new StoredElementKind<T, StoredElementAdapter<T, ?, ?>>(this, transferableClass, controllerClass,
				elementName, elementClass, 0, null));
	}

	/**
	 * Registers the service as a project extension; the last call of a subclass's constructor.
	 */
	protected void registerProjectExtension() {
		serviceLookup.getSafeService(ProjectExtensionService.class).registerProjectExtension(this);
	}

	protected IdServiceRegister getIdServiceRegister() {
		return serviceLookup.getSafeService(IdServiceRegister.class);
	}

	/**
	 * @return the manager of each kind.
	 */
	public List<? extends AsyncManager> getAsyncManager(Project project) {
		List<AsyncManager> managers = new ArrayList<AsyncManager>();
		for (StoredElementKind<?, ?> kind : kinds) {
			managers.add(kind.getManager(project));
		}
		return managers;
	}

	@Override
	public void deleteProject(Project project) {
		long projectId = getIdServiceRegister().getIdService(Project.class).getProjectId(project);
		for (StoredElementKind<?, ?> kind : kinds) {
			kind.deleteProject(project, projectId);
		}
	}

	@Override
	public List<String> getDependentExtensions() {
		return Collections.emptyList();
	}

	@Override
	public void projectClosed(Project project) {
		for (StoredElementKind<?, ?> kind : kinds) {
			kind.projectClosed(project);
		}
	}
}
