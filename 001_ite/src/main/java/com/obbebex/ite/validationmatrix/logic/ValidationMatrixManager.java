package com.obbebex.ite.validationmatrix.logic;

import com.obbebex.ite.common.util.progress.ProgressCallback;
import com.obbebex.ite.model.common.api.async.AsyncManager;
import com.obbebex.ite.model.common.api.async.ConflictCallback;
import com.obbebex.ite.model.common.api.async.SynchronizeTimestamp;
import com.obbebex.ite.model.common.api.event.IteEvent;
import com.obbebex.ite.model.common.api.event.ReloadEvent;
import com.obbebex.ite.model.common.api.exception.ErrorCodes;
import com.obbebex.ite.model.common.api.exception.MissingRightException;
import com.obbebex.ite.model.common.api.service.IdService;
import com.obbebex.ite.model.common.api.service.IdServiceRegister;
import com.obbebex.ite.model.common.api.service.ServiceLookup;
import com.obbebex.ite.model.common.api.service.VersionIdService;
import com.obbebex.ite.model.event.util.EventFactory;
import com.obbebex.ite.model.project.api.Project;
import com.obbebex.ite.model.versioning.util.AbstractVersionManager;
import com.obbebex.ite.requirement.api.Requirement;
import com.obbebex.ite.requirement.api.RequirementDocumentService;
import com.obbebex.ite.testmeans.api.TestMean;
import com.obbebex.ite.testmeans.api.TestMeanService;
import com.obbebex.ite.validationmatrix.api.ValidationMatrix;
import com.obbebex.ite.validationmatrix.server.api.ValidationMatrixController;
import com.obbebex.ite.validationmatrix.server.api.ValidationMatrixTransferable;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

/**
 * The validation matrices of one project (see {@link AbstractVersionManager}).
 */
public class ValidationMatrixManager extends
		AbstractVersionManager<ValidationMatrixTransferable, ValidationMatrixController> implements AsyncManager {

	private final ValidationMatrixServiceImpl service;

	/** By element id, in the order they were read or created. */
	private final Map<Long, ValidationMatrixAdapter> matrices = new LinkedHashMap<Long, ValidationMatrixAdapter>();
	private boolean matricesLoaded;
	/** Counts the updates that arrived before the matrices were loaded. */
	private long updatesBeforeLoad;

	ValidationMatrixManager(ValidationMatrixServiceImpl service, ServiceLookup serviceLookup, Project project) {
		super(serviceLookup, project, ValidationMatrixTransferable.class, ValidationMatrixController.class,
				"Validation Matrix", ValidationMatrix.class);
		this.service = service;
	}

	@Override
	public void fireEvent(IteEvent event) {
		service.fireEvent(event);
	}

	/**
	 * @throws MissingRightException
	 *             if the user lacks the validation matrix manager role
	 */
	@Override
	public void checkRole() throws MissingRightException {
		if (!service.hasUserValidationMatrixManagerRole(getProject())) {
			throw new MissingRightException(ErrorCodes.MISSING_VALIDATIONMATRIX_MANAGER_RIGHT);
		}
	}

	/**
	 * @return the latest version of the requirement of this project, or null.
	 */
	Requirement findRequirement(long elementId) {
		// The requirement document service registers the id service when it is made.
		getServiceLookup().getSafeService(RequirementDocumentService.class);
		VersionIdService<Requirement> idService = getServiceLookup().getSafeService(IdServiceRegister.class)
				.getVersionIdService(Requirement.class);
		return idService.getLatestVersion(Long.valueOf(getProjectId()), Long.valueOf(elementId));
	}

	/**
	 * @return the test mean of this project, or null.
	 */
	TestMean findTestMean(long id) {
		return getTestMeanIdService().getObject(Long.valueOf(getProjectId()), Long.valueOf(id));
	}

	/**
	 * @return the id of the test mean.
	 */
	long getTestMeanId(TestMean testMean) {
		return getTestMeanIdService().getId(testMean).longValue();
	}

	private IdService<TestMean> getTestMeanIdService() {
		// The test mean service registers the id service when it is made.
		getServiceLookup().getSafeService(TestMeanService.class);
		return getServiceLookup().getSafeService(IdServiceRegister.class).getIdService(TestMean.class);
	}

	/**
	 * Reads the committed matrices on first access. The proxy is asked without holding this
	 * manager's monitor, since the proxy calls {@link #handleUpdates} while it holds its own lock.
	 */
	List<ValidationMatrixAdapter> getMatrices() {
		while (!isLoaded()) {
			long seenUpdates = getUpdatesBeforeLoad();
			Map<Long, ValidationMatrixTransferable> latest = new TreeMap<Long, ValidationMatrixTransferable>(
					getProxy().getLatestVersionsByElementId());
			synchronized (this) {
				if (!matricesLoaded && updatesBeforeLoad == seenUpdates) {
					matricesLoaded = true;
					for (ValidationMatrixTransferable version : latest.values()) {
						addMatrix(version);
					}
				}
			}
		}
		synchronized (this) {
			return new ArrayList<ValidationMatrixAdapter>(matrices.values());
		}
	}

	private synchronized boolean isLoaded() {
		return matricesLoaded;
	}

	private synchronized long getUpdatesBeforeLoad() {
		return updatesBeforeLoad;
	}

	/**
	 * Adds a matrix for the version unless one with its element id is there (a matrix just
	 * committed may still be listed under its former local id).
	 */
	private void addMatrix(ValidationMatrixTransferable version) {
		for (ValidationMatrixAdapter matrix : matrices.values()) {
			if (matrix.getElementId() == version.getId()) {
				return;
			}
		}
		matrices.put(version.getId(), new ValidationMatrixAdapter(this, version));
	}

	/**
	 * @return the matrix, or null.
	 */
	ValidationMatrixAdapter getMatrix(long elementId) {
		for (ValidationMatrixAdapter matrix : getMatrices()) {
			if (matrix.getElementId() == elementId) {
				return matrix;
			}
		}
		return null;
	}

	ValidationMatrixAdapter createMatrix() {
		getMatrices();
		ValidationMatrixAdapter matrix = new ValidationMatrixAdapter(this);
		synchronized (this) {
			matrices.put(matrix.getElementId(), matrix);
		}
		fireEvent(EventFactory.createObjectCreatedEvent(matrix));
		return matrix;
	}

	/**
	 * Keys the matrices anew after a new matrix got its server id with its first commit; a matrix
	 * a reload listed for that id meanwhile gives way to the committed one.
	 */
	synchronized void committed(ValidationMatrixAdapter committedMatrix) {
		Map<Long, ValidationMatrixAdapter> renewed = new LinkedHashMap<Long, ValidationMatrixAdapter>();
		for (ValidationMatrixAdapter matrix : matrices.values()) {
			renewed.put(matrix.getElementId(), matrix);
		}
		renewed.put(committedMatrix.getElementId(), committedMatrix);
		matrices.clear();
		matrices.putAll(renewed);
	}

	/**
	 * Reads the server's changes into the cache; the matrices without uncommitted changes take
	 * them (see {@link #handleUpdates}).
	 */
	@Override
	public SynchronizeTimestamp synchronizeModel(ProgressCallback progress, SynchronizeTimestamp timestamp) {
		return getProxy().synchronize(progress, timestamp);
	}

	@Override
	@Deprecated
	public SynchronizeTimestamp synchronizeModel(ProgressCallback progress, SynchronizeTimestamp timestamp,
			ConflictCallback callback) {
		return synchronizeModel(progress, timestamp);
	}

	/**
	 * The committed matrices take the latest cached version; those with uncommitted changes keep
	 * them.
	 */
	@Override
	public void synchronizeFromCache(ConflictCallback callback) {
		for (ValidationMatrixAdapter matrix : getMatrices()) {
			ValidationMatrixTransferable version = matrix.isUnversioned() ? null : getProxy().getLatestVersion(matrix
					.getElementId());
			if (version != null) {
				matrix.integrateTransferable(version);
			}
		}
	}

	/**
	 * The committed matrices take the latest cached version, dropping their uncommitted changes.
	 */
	@Override
	public void forceSynchronizeFromCache() {
		for (ValidationMatrixAdapter matrix : getMatrices()) {
			ValidationMatrixTransferable version = matrix.isUnversioned() ? null : getProxy().getLatestVersion(matrix
					.getElementId());
			if (version != null) {
				matrix.replaceTransferable(version);
			}
		}
	}

	/**
	 * Takes the versions the proxy read from the server: new matrices are listed, matrices without
	 * uncommitted changes take their new version, deleted ones are dropped.
	 */
	@Override
	public synchronized void handleUpdates(Set<Long> addedIds, Set<Long> updatedIds, Set<Long> removedIds) {
		if (!matricesLoaded) {
			updatesBeforeLoad++;
			return;
		}
		for (Long id : addedIds) {
			ValidationMatrixTransferable version = getProxy().getLatestVersion(id);
			if (version != null && !matrices.containsKey(id)) {
				addMatrix(version);
				if (matrices.containsKey(id)) {
					fireEvent(EventFactory.createReloadEvent(ValidationMatrix.class, ReloadEvent.ReloadType.NEW,
							matrices.get(id), false));
				}
			}
		}
		for (Long id : updatedIds) {
			ValidationMatrixAdapter matrix = matrices.get(id);
			ValidationMatrixTransferable version = getProxy().getLatestVersion(id);
			if (matrix != null && version != null) {
				matrix.integrateTransferable(version);
			}
		}
		for (Long id : removedIds) {
			ValidationMatrixAdapter matrix = matrices.remove(id);
			if (matrix != null) {
				fireEvent(EventFactory.createReloadEvent(ValidationMatrix.class, ReloadEvent.ReloadType.DELETE,
						matrix, false));
			}
		}
	}
}
