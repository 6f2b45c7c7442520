package com.obbebex.ite.validationmatrix.logic;

import com.obbebex.ite.model.common.api.exception.MissingRightException;
import com.obbebex.ite.model.common.api.service.IdServiceRegister;
import com.obbebex.ite.model.common.api.service.ReferenceDeleteService;
import com.obbebex.ite.model.common.api.service.VersionIdService;
import com.obbebex.ite.model.project.api.Project;
import com.obbebex.ite.model.project.api.ProjectExtensionService;
import com.obbebex.ite.model.project.util.AbstractProjectMapService;
import com.obbebex.ite.model.project.util.HasRoleCallback;
import com.obbebex.ite.model.project.util.HasRoleHelper;
import com.obbebex.ite.model.project.util.HasRoleHelperFactory;
import com.obbebex.ite.validationmatrix.api.ValidationMatrix;
import com.obbebex.ite.validationmatrix.api.ValidationMatrixService;
import com.obbebex.ite.validationmatrix.server.api.ValidationMatrixController;

import java.util.List;

/**
 * The validation matrix service, a Declarative Services component. It keeps one
 * {@link ValidationMatrixManager} per project. It is also a project extension (the matrices of a
 * deleted project are deleted, the manager of a closed project is dropped with its uncommitted
 * changes), registers the version id service of validation matrices and, with the reference
 * delete service, tells that a requirement or test mean linked by a matrix is in use.
 */
public class ValidationMatrixServiceImpl extends AbstractProjectMapService<ValidationMatrixManager> implements
		ValidationMatrixService {

	private final HasRoleHelper hasValidationMatrixManagerRole;

	/**
	 * Converts between validation matrices and their (project id, element id, version id).
	 */
	private class ValidationMatrixIdService implements VersionIdService<ValidationMatrix> {

		@Override
		public Long getVersionId(ValidationMatrix version) {
			return ((ValidationMatrixAdapter) version).getVersionId();
		}

		@Override
		public Long getElementId(ValidationMatrix version) {
			return Long.valueOf(((ValidationMatrixAdapter) version).getElementId());
		}

		@Override
		public Long getProjectId(ValidationMatrix version) {
			return Long.valueOf(((ValidationMatrixAdapter) version).getManager().getProjectId());
		}

		@Override
		public ValidationMatrix getLatestVersion(Long projectId, Long elementId) {
			return managerMap.get(projectId.longValue()).getMatrix(elementId.longValue());
		}

		@Override
		public ValidationMatrix getVersion(Long projectId, Long elementId, Long versionId) {
			ValidationMatrixAdapter latest = managerMap.get(projectId.longValue()).getMatrix(elementId.longValue());
			return latest == null ? null : latest.getVersion(versionId);
		}
	}

	public ValidationMatrixServiceImpl() {
		super("ite.validationmatrix.model");
		this.hasValidationMatrixManagerRole = HasRoleHelperFactory.createHasRoleHelper(serviceLookup,
				new HasRoleCallback() {
					@Override
					public boolean loadHasRole(Project project) {
						return getController(project).isUserValidationMatrixManager();
					}
				});
		serviceLookup.getSafeService(IdServiceRegister.class).registerVersionIdService(ValidationMatrix.class,
				new ValidationMatrixIdService());
		serviceLookup.getSafeService(ProjectExtensionService.class).registerProjectExtension(this);
		serviceLookup.getSafeService(ReferenceDeleteService.class).addReferenceDeleteListener(
				new ValidationMatrixReferenceDeleteListener(this));
	}

	private ValidationMatrixController getController(Project project) {
		return getController(project, ValidationMatrixController.class);
	}

	@Override
	protected ValidationMatrixManager createManager(Project project) {
		return new ValidationMatrixManager(this, serviceLookup, project);
	}

	@Override
	public List<? extends ValidationMatrix> getValidationMatrixes(Project project) {
		return getMatrices(project);
	}

	List<ValidationMatrixAdapter> getMatrices(Project project) {
		return managerMap.get(project).getMatrices();
	}

	@Override
	public ValidationMatrix createValidationMatrix(Project project) throws MissingRightException {
		ValidationMatrixManager manager = managerMap.get(project);
		manager.checkRole();
		return manager.createMatrix();
	}

	@Override
	public boolean hasUserValidationMatrixManagerRole(Project project) {
		return hasValidationMatrixManagerRole.hasRole(project);
	}

	@Override
	protected void deleteProject(Project project, ValidationMatrixManager manager) {
		getController(project).deleteProject(manager.getProjectId());
	}

	/**
	 * Drops the project's matrices with their uncommitted changes and stops the reloads.
	 */
	@Override
	protected void closeManager(ValidationMatrixManager manager) {
		manager.getProxy().close();
	}
}
