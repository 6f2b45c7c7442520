package com.obbebex.ite.testmeans.logic;

import com.obbebex.ite.model.common.api.exception.ElementInUseException;
import com.obbebex.ite.model.common.api.exception.MissingRightException;
import com.obbebex.ite.model.common.api.service.IdService;
import com.obbebex.ite.model.common.api.service.IdServiceRegister;
import com.obbebex.ite.model.common.api.service.ReferenceDeleteService;
import com.obbebex.ite.model.project.api.Project;
import com.obbebex.ite.model.project.api.ProjectExtensionService;
import com.obbebex.ite.model.project.util.AbstractProjectMapService;
import com.obbebex.ite.model.project.util.HasRoleCallback;
import com.obbebex.ite.model.project.util.HasRoleHelper;
import com.obbebex.ite.model.project.util.HasRoleHelperFactory;
import com.obbebex.ite.testmeans.api.TestMean;
import com.obbebex.ite.testmeans.api.TestMeanService;
import com.obbebex.ite.testmeans.server.api.TestMeanController;
import com.obbebex.ite.util.LogHelper;

import java.util.List;

import org.slf4j.Logger;

/**
 * The test mean service, a Declarative Services component. It keeps one {@link TestMeanManager}
 * per project, which holds the project's test means as read from the project's server; every
 * change is sent to the server at once. It is also a project extension (the test means of a
 * deleted project are deleted, the manager of a closed project is dropped) and registers the id
 * service of test means.
 */
public class TestMeanServiceImpl extends AbstractProjectMapService<TestMeanManager> implements TestMeanService {

	private static final Logger logger = LogHelper.getLogger();

	private final HasRoleHelper hasTestMeanManagerRole;

	/**
	 * Converts between test means and (project id, test mean id) pairs.
	 */
	private class TestMeanIdService implements IdService<TestMean> {

		@Override
		public Long getId(TestMean testMean) {
			if (testMean instanceof TestMeanAdapter) {
				return ((TestMeanAdapter) testMean).getId();
			}
			return null;
		}

		@Override
		public Long getProjectId(TestMean testMean) {
			if (testMean instanceof TestMeanAdapter) {
				return ((TestMeanAdapter) testMean).getManager().getProjectId();
			}
			return null;
		}

		/**
		 * Returns null if the project holds no test mean with this id.
		 */
		@Override
		public TestMean getObject(Long projectId, Long id) {
			return managerMap.get(projectId.longValue()).getTestMean(id);
		}
	}

	public TestMeanServiceImpl() {
		super("ite.testmean.model");
		hasTestMeanManagerRole = HasRoleHelperFactory.createHasRoleHelper(serviceLookup, new HasRoleCallback() {
			@Override
			public boolean loadHasRole(Project project) {
				return getController(project).isUserTestMeanManager();
			}
		});
		serviceLookup.getSafeService(IdServiceRegister.class).registerIdService(TestMean.class, new TestMeanIdService());
		serviceLookup.getSafeService(ProjectExtensionService.class).registerProjectExtension(this);
	}

	@Override
	public TestMean createTestMean(Project project, String name) throws MissingRightException {
		if (project == null) {
			throw new NullPointerException("project");
		}
		checkRights(project);
		return managerMap.get(project).createTestMean(name);
	}

	/**
	 * The test mean may not be deleted while an element refers to it (the reference delete
	 * listeners of the other services tell). Its children take its parent.
	 */
	@Override
	public void deleteTestMean(TestMean testMean) throws ElementInUseException, MissingRightException {
		TestMeanManager manager = ((TestMeanAdapter) testMean).getManager();
		checkRights(manager.getProject());
		ReferenceDeleteService referenceDeleteService = serviceLookup.getSafeService(ReferenceDeleteService.class);
		if (!referenceDeleteService.isDeletePossible(manager.getProject(), testMean)) {
			throw new ElementInUseException("The test mean is in use.", 603);
		}
		manager.deleteTestMean((TestMeanAdapter) testMean);
	}

	@Override
	public List<? extends TestMean> getRootTestMeans(Project project) {
		return managerMap.get(project).getChildren(null);
	}

	@Override
	public TestMean findTestMeanByName(Project project, String name) {
		for (TestMeanAdapter testMean : managerMap.get(project).getTestMeans()) {
			if (testMean.getName() != null && testMean.getName().equals(name)) {
				return testMean;
			}
		}
		return null;
	}

	@Override
	public TestMean findTestMeanByAlias(Project project, String alias) {
		for (TestMeanAdapter testMean : managerMap.get(project).getTestMeans()) {
			if (testMean.getAlias() != null && testMean.getAlias().equals(alias)) {
				return testMean;
			}
		}
		return null;
	}

	@Override
	public TestMean findTestMeanByNumber(Project project, Integer number) {
		for (TestMeanAdapter testMean : managerMap.get(project).getTestMeans()) {
			if (number != null && testMean.getNumber() == number.intValue()) {
				return testMean;
			}
		}
		return null;
	}

	/**
	 * Asks the project's server (once an hour); the embedded server of a local project grants the
	 * role.
	 */
	@Override
	public boolean hasUserTestMeanManagerRole(Project project) {
		return hasTestMeanManagerRole.hasRole(project);
	}

	/**
	 * @throws MissingRightException
	 *             (301) if the user lacks the test mean manager role in the project
	 */
	protected void checkRights(Project project) throws MissingRightException {
		if (!hasUserTestMeanManagerRole(project)) {
			MissingRightException e = new MissingRightException(301);
			logger.error("Missing test mean manager right.", e);
			throw e;
		}
	}

	protected TestMeanController getController(Project project) {
		return getController(project, TestMeanController.class);
	}

	@Override
	protected TestMeanManager createManager(Project project) {
		return new TestMeanManager(this, serviceLookup, getEventSupport(), project);
	}

	@Override
	protected void deleteProject(Project project, TestMeanManager manager) {
		getController(project).deleteTestMeansInProject(manager.getProjectId());
		manager.close();
	}

	@Override
	protected void closeManager(TestMeanManager manager) {
		manager.close();
	}
}
