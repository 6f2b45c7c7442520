package com.obbebex.ite.testdefinition.logic;

import com.obbebex.ite.model.common.api.exception.ErrorCodes;
import com.obbebex.ite.model.common.api.exception.MissingRightException;
import com.obbebex.ite.model.common.api.service.IdService;
import com.obbebex.ite.model.common.api.service.IdServiceRegister;
import com.obbebex.ite.model.project.api.Project;
import com.obbebex.ite.model.project.api.ProjectExtensionService;
import com.obbebex.ite.model.project.util.AbstractProjectMapService;
import com.obbebex.ite.model.project.util.HasRoleCallback;
import com.obbebex.ite.model.project.util.HasRoleHelper;
import com.obbebex.ite.model.project.util.HasRoleHelperFactory;
import com.obbebex.ite.testdefinition.api.InitialConditionDefaultSet;
import com.obbebex.ite.testdefinition.api.InitialConditionDefaultSetService;
import com.obbebex.ite.testdefinition.server.api.InitialConditionDefaultSetController;

import java.util.List;

/**
 * The default set service, a Declarative Services component. It keeps one
 * {@link DefaultSetManager} per project, which holds the project's default sets as read from the
 * project's server; every change is sent to the server at once. It is also a project extension
 * (the default sets of a deleted project are deleted, the manager of a closed project is dropped)
 * and registers the id service of default sets.
 */
public class InitialConditionDefaultSetServiceImpl extends AbstractProjectMapService<DefaultSetManager> implements
		InitialConditionDefaultSetService {

	private final HasRoleHelper hasDefaultSetManagerRole;

	/**
	 * Converts between default sets and (project id, default set id) pairs.
	 */
	private class DefaultSetIdService implements IdService<InitialConditionDefaultSet> {

		@Override
		public Long getId(InitialConditionDefaultSet defaultSet) {
			return ((DefaultSetAdapter) defaultSet).getId();
		}

		@Override
		public Long getProjectId(InitialConditionDefaultSet defaultSet) {
			return defaultSet.getProjectId();
		}

		/**
		 * Returns null if the project holds no default set with this id.
		 */
		@Override
		public InitialConditionDefaultSet getObject(Long projectId, Long id) {
			return managerMap.get(projectId.longValue()).getDefaultSet(id.longValue());
		}
	}

	public InitialConditionDefaultSetServiceImpl() {
		super("ite.defaultset.model");
		hasDefaultSetManagerRole = HasRoleHelperFactory.createHasRoleHelper(serviceLookup, new HasRoleCallback() {
			@Override
			public boolean loadHasRole(Project project) {
				return getController(project).isUserDefaultSetManager();
			}
		});
		serviceLookup.getSafeService(IdServiceRegister.class).registerIdService(InitialConditionDefaultSet.class,
				new DefaultSetIdService());
		serviceLookup.getSafeService(ProjectExtensionService.class).registerProjectExtension(this);
	}

	private InitialConditionDefaultSetController getController(Project project) {
		return getController(project, InitialConditionDefaultSetController.class);
	}

	@Override
	protected DefaultSetManager createManager(Project project) {
		return new DefaultSetManager(this, serviceLookup, project);
	}

	/**
	 * @throws MissingRightException
	 *             if the user lacks the default set manager role in the project; a server project
	 *             asks the server, in a local project the role is granted
	 */
	void checkRole(Project project) throws MissingRightException {
		if (!hasDefaultSetManagerRole.hasRole(project)) {
			throw new MissingRightException(ErrorCodes.MISSING_DEFAULTSET_MANAGER_RIGHT);
		}
	}

	@Override
	public List<? extends InitialConditionDefaultSet> getAllDefaultSets(Project project) {
		return managerMap.get(project).getDefaultSets();
	}

	@Override
	public InitialConditionDefaultSet createDefaultSet(Project project) throws MissingRightException {
		checkRole(project);
		return managerMap.get(project).createDefaultSet();
	}

	/**
	 * @return the default set of the project with this id, or null.
	 */
	DefaultSetAdapter getDefaultSet(Project project, long id) {
		return managerMap.get(project).getDefaultSet(id);
	}

	@Override
	protected void deleteProject(Project project, DefaultSetManager manager) {
		getController(project).deleteProject(manager.getProjectId());
		manager.close();
	}

	@Override
	protected void closeManager(DefaultSetManager manager) {
		manager.close();
	}
}
