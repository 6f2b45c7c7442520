package com.obbebex.ite.validationmatrix.logic;

import com.obbebex.ite.common.util.progress.ProgressCallback;
import com.obbebex.ite.model.common.api.service.ServiceLookup;
import com.obbebex.ite.model.project.api.Project;
import com.obbebex.ite.model.versioning.util.AbstractAsyncVersionProxy;
import com.obbebex.ite.validationmatrix.api.ValidationMatrix;
import com.obbebex.ite.validationmatrix.server.api.ValidationMatrixController;
import com.obbebex.ite.validationmatrix.server.api.ValidationMatrixTransferable;
import com.obbebex.ite.versioning.server.api.VersionController;

/**
 * The client cache of the committed versions of the validation matrices of one project.
 */
public class ValidationMatrixProxy extends AbstractAsyncVersionProxy<ValidationMatrixTransferable> {

	/** The interval between reloads, as the other proxies use it. */
	private static final long WAIT_TIME = 30000;

	public ValidationMatrixProxy(ServiceLookup serviceLookup, Project project) {
		super(serviceLookup, project, ValidationMatrixTransferable.class);
	}

	public ValidationMatrixController getValidationMatrixController() {
		return controllerAccess.getSafeController(ValidationMatrixController.class);
	}

	@Override
	protected VersionController<ValidationMatrixTransferable> getController() {
		return getValidationMatrixController();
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
	public void store(ValidationMatrixTransferable transferable) {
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
		return "Validation Matrix";
	}

	@Override
	public Class<?> getElementClass() {
		return ValidationMatrix.class;
	}

	@Override
	public long waitTime() {
		return WAIT_TIME;
	}
}
