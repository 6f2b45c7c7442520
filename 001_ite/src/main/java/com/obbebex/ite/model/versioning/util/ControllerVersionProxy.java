package com.obbebex.ite.model.versioning.util;

import com.obbebex.ite.common.util.progress.ProgressCallback;
import com.obbebex.ite.model.common.api.service.ServiceLookup;
import com.obbebex.ite.model.project.api.Project;
import com.obbebex.ite.versioning.server.api.VersionController;
import com.obbebex.ite.versioning.server.api.VersionTransferable;

/**
 * The client cache of the committed versions of the elements of one kind in one project, read
 * through the kind's controller (requirement documents, test definition documents, validation
 * matrices).
 *
 * @param <T>
 *            the transferable of a version
 * @param <K>
 *            the controller of the kind
 */
public class ControllerVersionProxy<T extends VersionTransferable, K extends VersionController<T>> extends
		AbstractAsyncVersionProxy<T> {

	/** The interval between reloads, as the attribute proxy uses it. */
	private static final long WAIT_TIME = 30000;

	private final Class<? extends K> controllerClass;
	private final String elementName;
	private final Class<?> elementClass;

	/**
	 * @param elementName
	 *            the name of the kind, as the preload shows it
	 * @param elementClass
	 *            the model type of the kind
	 */
	public ControllerVersionProxy(ServiceLookup serviceLookup, Project project, Class<T> transferableClass,
			Class<? extends K> controllerClass, String elementName, Class<?> elementClass) {
		super(serviceLookup, project, transferableClass);
		this.controllerClass = controllerClass;
		this.elementName = elementName;
		this.elementClass = elementClass;
	}

	public K getElementController() {
		return controllerAccess.getSafeController(controllerClass);
	}

	@Override
	protected VersionController<T> getController() {
		return getElementController();
	}

	/**
	 * The role is asked by the service's role helper when it is needed.
	 */
	@Override
	protected void initializeUserRole() {
	}

	/**
	 * A cache kept from an earlier start is brought up to date with the server.
	 */
	@Override
	protected void initializeDataFromCache(ProgressCallback callback) {
		reloadData(callback, null);
	}

	/**
	 * Puts a version the client has just committed into the cache.
	 */
	public void store(T transferable) {
		checkRunning();
		storeInternal(transferable);
	}

	/**
	 * Stops the reloads of this proxy.
	 */
	public void close() {
		resetRunning();
	}

	@Override
	public String getElementName() {
		return elementName;
	}

	@Override
	public Class<?> getElementClass() {
		return elementClass;
	}

	@Override
	public long waitTime() {
		return WAIT_TIME;
	}
}
