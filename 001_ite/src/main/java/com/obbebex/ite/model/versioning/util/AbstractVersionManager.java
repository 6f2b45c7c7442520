package com.obbebex.ite.model.versioning.util;

import com.obbebex.ite.common.util.progress.ProgressCallback;
import com.obbebex.ite.model.common.api.async.AsyncUpdateHandler;
import com.obbebex.ite.model.common.api.async.SynchronizeTimestamp;
import com.obbebex.ite.model.common.api.event.IteEvent;
import com.obbebex.ite.model.common.api.exception.MissingRightException;
import com.obbebex.ite.model.common.api.factory.ObjectFactoryService;
import com.obbebex.ite.model.common.api.service.IdServiceRegister;
import com.obbebex.ite.model.common.api.service.ServiceLookup;
import com.obbebex.ite.model.common.api.versioning.ModelPersistence;
import com.obbebex.ite.model.document.impl.InMemoryModelPersistence;
import com.obbebex.ite.model.project.api.Project;
import com.obbebex.ite.versioning.server.api.VersionController;
import com.obbebex.ite.versioning.server.api.VersionTransferable;

/**
 * Base of the managers of the versioned elements of one kind in one project (requirement
 * documents, test definition documents, validation matrices): the committed ones as the proxy
 * holds them and the new ones of this client. It is the async manager the preload runs and the
 * update handler of the proxy. The uncommitted changes are kept in memory only.
 *
 * @param <T>
 *            the transferable of a version
 * @param <K>
 *            the controller of the kind
 */
public abstract class AbstractVersionManager<T extends VersionTransferable, K extends VersionController<T>>
		implements AsyncUpdateHandler {

	private final ServiceLookup serviceLookup;
	private final Project project;
	private final long projectId;
	private final ModelPersistence persistence = new InMemoryModelPersistence();
	private final ControllerVersionProxy<T, K> proxy;

	/**
	 * @param elementName
	 *            the name of the kind, as the preload shows it
	 * @param elementClass
	 *            the model type of the kind
	 */
	protected AbstractVersionManager(ServiceLookup serviceLookup, Project project, Class<T> transferableClass,
			Class<? extends K> controllerClass, String elementName, Class<?> elementClass) {
		this.serviceLookup = serviceLookup;
		this.project = project;
		this.projectId = serviceLookup.getSafeService(IdServiceRegister.class).getIdService(Project.class)
				.getProjectId(project);
		this.proxy = new ControllerVersionProxy<T, K>(serviceLookup, project, transferableClass, controllerClass,
				elementName, elementClass);
		proxy.addAsyncUpdateHandler(this);
	}

	public Project getProject() {
		return project;
	}

	public long getProjectId() {
		return projectId;
	}

	public ServiceLookup getServiceLookup() {
		return serviceLookup;
	}

	public ModelPersistence getPersistence() {
		return persistence;
	}

	public ControllerVersionProxy<T, K> getProxy() {
		return proxy;
	}

	public K getController() {
		return proxy.getElementController();
	}

	public long generateLocalId() {
		return serviceLookup.getSafeService(ObjectFactoryService.class).generateNewId();
	}

	/**
	 * Tells the listeners of the service.
	 */
	public abstract void fireEvent(IteEvent event);

	/**
	 * @throws MissingRightException
	 *             if the user lacks the role that changes elements of this kind
	 */
	public abstract void checkRole() throws MissingRightException;

	/**
	 * @return the version, read from the server if the cache lacks it.
	 */
	public T getVersion(long versionId) {
		T version = proxy.getVersion(versionId);
		return version != null ? version : proxy.forceLoadVersion(versionId);
	}

	public String getElementName() {
		return proxy.getElementName();
	}

	public Class<?> getElementClass() {
		return proxy.getElementClass();
	}

	public boolean isVersionedElement() {
		return true;
	}

	public void initializeCache(ProgressCallback progress) {
		proxy.initialize(progress);
	}

	public void loadCompleteHistoryIntoCache(ProgressCallback progress) {
		proxy.loadCompleteHistory(progress);
	}

	public SynchronizeTimestamp forceSynchronizeModel(ProgressCallback progress, SynchronizeTimestamp timestamp) {
		SynchronizeTimestamp result = proxy.synchronize(progress, timestamp);
		forceSynchronizeFromCache();
		return result;
	}

	/**
	 * The committed elements take the latest cached version, dropping their uncommitted changes.
	 */
	public abstract void forceSynchronizeFromCache();

	public SynchronizeTimestamp reloadCache(ProgressCallback progress, SynchronizeTimestamp timestamp) {
		return proxy.synchronize(progress, timestamp);
	}
}
