package com.obbebex.ite.validationmatrix.logic;

import com.obbebex.ite.model.Activator;
import com.obbebex.ite.model.common.api.event.IteEvent;
import com.obbebex.ite.model.common.api.event.IteEventListener;
import com.obbebex.ite.model.common.api.exception.MissingRightException;
import com.obbebex.ite.model.common.api.service.BundleContextServiceLookup;
import com.obbebex.ite.model.common.api.service.IdServiceRegister;
import com.obbebex.ite.model.common.api.service.ReferenceDeleteService;
import com.obbebex.ite.model.common.api.service.ServiceLookup;
import com.obbebex.ite.model.common.api.service.VersionIdService;
import com.obbebex.ite.model.event.util.EventSourceSupport;
import com.obbebex.ite.model.project.api.Project;
import com.obbebex.ite.model.project.api.ProjectControllerAccess;
import com.obbebex.ite.model.project.api.ProjectExtension;
import com.obbebex.ite.model.project.api.ProjectExtensionService;
import com.obbebex.ite.model.project.util.HasRoleCallback;
import com.obbebex.ite.model.project.util.HasRoleHelper;
import com.obbebex.ite.model.project.util.HasRoleHelperFactory;
import com.obbebex.ite.model.project.util.ProjectMap;
import com.obbebex.ite.model.project.util.ProjectMapFactory;
import com.obbebex.ite.validationmatrix.api.ValidationMatrix;
import com.obbebex.ite.validationmatrix.api.ValidationMatrixService;
import com.obbebex.ite.validationmatrix.server.api.ValidationMatrixController;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

/**
 * The validation matrix service, a Declarative Services component. It keeps one
 * {@link ValidationMatrixManager} per project. It is also a project extension (the matrices of a
 * deleted project are deleted, the manager of a closed project is dropped with its uncommitted
 * changes), registers the version id service of validation matrices and, with the reference
 * delete service, tells that a requirement or test mean linked by a matrix is in use.
 */
public class ValidationMatrixServiceImpl implements ValidationMatrixService, ProjectExtension {

	private final ServiceLookup serviceLookup;
	private final EventSourceSupport eventSupport;
	private final ProjectMap<ValidationMatrixManager> managerMap;
	private final HasRoleHelper hasValidationMatrixManagerRole;

	/** The managers made so far, so that a closed project's one can be closed. */
	private final List<ValidationMatrixManager> managers = new ArrayList<ValidationMatrixManager>();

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
		this.serviceLookup = new BundleContextServiceLookup(Activator.getBundleContext());
		this.eventSupport = new EventSourceSupport();
		this.managerMap = ProjectMapFactory.createProjectMap(serviceLookup,
				new ProjectMap.ObjectFactory<ValidationMatrixManager>() {
					@Override
					public ValidationMatrixManager create(Project project) {
						ValidationMatrixManager manager = new ValidationMatrixManager(ValidationMatrixServiceImpl.this,
								serviceLookup, project);
						synchronized (managers) {
							managers.add(manager);
						}
						return manager;
					}
				});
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
		return serviceLookup.getSafeService(ProjectControllerAccess.class).getSafeController(project,
				ValidationMatrixController.class);
	}

	// ------------------------------------------------------------------ service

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
	public List<? extends ValidationMatrixManager> getAsyncManager(Project project) {
		return Collections.singletonList(managerMap.get(project));
	}

	// ------------------------------------------------------------------ project extension

	@Override
	public String getName() {
		return "ite.validationmatrix.model";
	}

	@Override
	public void deleteProject(Project project) {
		long projectId = managerMap.get(project).getProjectId();
		getController(project).deleteProject(projectId);
		managerMap.notifyDelete(project);
	}

	@Override
	public List<String> getDependentExtensions() {
		return Collections.emptyList();
	}

	/**
	 * Drops the project's matrices with their uncommitted changes and stops the reloads.
	 */
	@Override
	public void projectClosed(Project project) {
		synchronized (managers) {
			Iterator<ValidationMatrixManager> iterator = managers.iterator();
			while (iterator.hasNext()) {
				ValidationMatrixManager manager = iterator.next();
				if (manager.getProject().equals(project)) {
					manager.getProxy().close();
					iterator.remove();
				}
			}
		}
		managerMap.notifyClose(project);
	}

	// ------------------------------------------------------------------ events

	void fireEvent(IteEvent event) {
		eventSupport.fireEvent(event);
	}

	@Override
	public void addEventListener(IteEventListener eventListener) {
		eventSupport.addEventListener(eventListener);
	}

	@Override
	public void removeEventListener(IteEventListener eventListener) {
		eventSupport.removeEventListener(eventListener);
	}

	@Override
	public boolean areEventsEnabled() {
		return eventSupport.areEventsEnabled();
	}

	@Override
	public void disableEvents() {
		eventSupport.disableEvents();
	}

	@Override
	public void enableEvents() {
		eventSupport.enableEvents();
	}
}
