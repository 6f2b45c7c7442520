package com.obbebex.ite.execution.logic;

import com.obbebex.ite.model.common.api.event.IteEvent;
import com.obbebex.ite.model.common.api.exception.MissingRightException;
import com.obbebex.ite.model.common.api.service.IdServiceRegister;
import com.obbebex.ite.model.common.api.service.ServiceLookup;
import com.obbebex.ite.model.common.api.service.VersionIdService;
import com.obbebex.ite.model.common.api.versioning.Version;
import com.obbebex.ite.model.project.api.Project;
import com.obbebex.ite.model.project.api.ProjectControllerAccess;
import com.obbebex.ite.model.project.util.HasRoleCallback;
import com.obbebex.ite.model.project.util.HasRoleHelper;
import com.obbebex.ite.model.project.util.HasRoleHelperFactory;
import com.obbebex.ite.model.project.util.ProjectMap;
import com.obbebex.ite.model.project.util.ProjectMapFactory;
import com.obbebex.ite.versioning.server.api.ElementController;
import com.obbebex.ite.versioning.server.api.ElementTransferable;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * One kind of the elements the client reads from the server, as its service manages it: the
 * transferable and the controller of the kind, its name and model type, how its adapters are made
 * and the role that may change its elements. It keeps one {@link StoredElementManager} per
 * project.
 *
 * @param <T>
 *            the transferable of the kind
 * @param <A>
 *            the adapter of the kind
 */
public class StoredElementKind<T extends ElementTransferable<?>, A extends StoredElementAdapter<T, ?, ?>> {

	/**
	 * Makes the adapter of a version.
	 */
	public interface AdapterFactory<T extends ElementTransferable<?>, A extends StoredElementAdapter<T, ?, ?>> {

		A create(StoredElementManager<T, A> manager, T version);
	}

	/**
	 * Converts between the versions of an element and their (project id, element id, version id).
	 */
	public abstract static class AdapterIdService<V extends Version> implements VersionIdService<V> {

		@Override
		public Long getVersionId(V version) {
			return ((StoredElementAdapter<?, ?, ?>) version).getVersionId();
		}

		@Override
		public Long getElementId(V version) {
			return ((StoredElementAdapter<?, ?, ?>) version).getElementId();
		}

		@Override
		public Long getProjectId(V version) {
			return ((StoredElementAdapter<?, ?, ?>) version).getProjectId();
		}
	}

	private final StoredElementService service;
	private final Class<T> transferableClass;
	private final Class<? extends ElementController<T, ?>> controllerClass;
	private final String elementName;
	private final Class<?> elementClass;
	private final int missingRightCode;
	private final AdapterFactory<T, A> adapterFactory;
	private final HasRoleHelper role;
	private final ProjectMap<StoredElementManager<T, A>> managers;

	/** The managers made so far, so that a closed project's one can be closed. */
	private final List<StoredElementManager<T, A>> made = new ArrayList<StoredElementManager<T, A>>();

	/**
	 * @param elementClass
	 *            the model type of the elements
	 * @param missingRightCode
	 *            the error code of a change without the kind's role
	 * @param adapterFactory
	 *            null if the elements are only preloaded, never asked for
	 */
	StoredElementKind(StoredElementService service, Class<T> transferableClass,
			Class<? extends ElementController<T, ?>> controllerClass, String elementName, Class<?> elementClass,
			int missingRightCode, AdapterFactory<T, A> adapterFactory) {
		this.service = service;
		this.transferableClass = transferableClass;
		this.controllerClass = controllerClass;
		this.elementName = elementName;
		this.elementClass = elementClass;
		this.missingRightCode = missingRightCode;
		this.adapterFactory = adapterFactory;
		final ServiceLookup serviceLookup = service.getServiceLookup();
		this.managers = ProjectMapFactory.createProjectMap(serviceLookup,
				new ProjectMap.ObjectFactory<StoredElementManager<T, A>>() {
					@Override
					public StoredElementManager<T, A> create(Project project) {
						StoredElementManager<T, A> manager = new StoredElementManager<T, A>(StoredElementKind.this,
								serviceLookup, project);
						synchronized (made) {
							made.add(manager);
						}
						return manager;
					}
				});
		this.role = HasRoleHelperFactory.createHasRoleHelper(serviceLookup, new HasRoleCallback() {
			@Override
			public boolean loadHasRole(Project project) {
				return getController(project).isUserManager();
			}
		});
	}

	Class<T> getTransferableClass() {
		return transferableClass;
	}

	Class<? extends ElementController<T, ?>> getControllerClass() {
		return controllerClass;
	}

	String getElementName() {
		return elementName;
	}

	Class<?> getElementClass() {
		return elementClass;
	}

	private ElementController<T, ?> getController(Project project) {
		return service.getServiceLookup().getSafeService(ProjectControllerAccess.class).getSafeController(project,
				controllerClass);
	}

	public StoredElementManager<T, A> getManager(Project project) {
		return managers.get(project);
	}

	public StoredElementManager<T, A> getManager(long projectId) {
		return managers.get(projectId);
	}

	A createAdapter(StoredElementManager<T, A> manager, T version) {
		return adapterFactory.create(manager, version);
	}

	void fireEvent(IteEvent event) {
		service.fireEvent(event);
	}

	/**
	 * Asks the project's server (once an hour); the embedded server of a local project grants the
	 * role.
	 */
	public boolean hasRole(Project project) {
		return role.hasRole(project);
	}

	/**
	 * @throws MissingRightException
	 *             if the user lacks the role of the kind in the project
	 */
	void checkRole(Project project) throws MissingRightException {
		if (!hasRole(project)) {
			throw new MissingRightException(missingRightCode);
		}
	}

	/**
	 * Registers the version id service of the kind's model type.
	 */
	public <V extends Version> void registerVersionIdService(final Class<V> type) {
		service.getServiceLookup().getSafeService(IdServiceRegister.class).registerVersionIdService(type,
				new AdapterIdService<V>() {
					@Override
					public V getLatestVersion(Long projectId, Long elementId) {
						return type.cast(getManager(projectId.longValue()).getElement(elementId.longValue()));
					}

					@Override
					public V getVersion(Long projectId, Long elementId, Long versionId) {
						A latest = getManager(projectId.longValue()).getElement(elementId.longValue());
						return latest == null ? null : type.cast(latest.getVersion(versionId));
					}
				});
	}

	/**
	 * Deletes the elements of the project on the server and drops its manager.
	 */
	void deleteProject(Project project, long projectId) {
		getController(project).deleteProject(projectId);
		closeManagers(project);
		managers.notifyDelete(project);
	}

	/**
	 * Drops the project's manager with its working copies and stops its reloads.
	 */
	void projectClosed(Project project) {
		closeManagers(project);
		managers.notifyClose(project);
	}

	private void closeManagers(Project project) {
		synchronized (made) {
			Iterator<StoredElementManager<T, A>> iterator = made.iterator();
			while (iterator.hasNext()) {
				StoredElementManager<T, A> manager = iterator.next();
				if (manager.getProject().equals(project)) {
					manager.close();
					iterator.remove();
				}
			}
		}
	}
}
