package com.obbebex.ite.testmeans.logic;

import com.obbebex.ite.model.Activator;
import com.obbebex.ite.model.common.api.async.AsyncManager;
import com.obbebex.ite.model.common.api.event.IteEventListener;
import com.obbebex.ite.model.common.api.exception.ElementInUseException;
import com.obbebex.ite.model.common.api.exception.MissingRightException;
import com.obbebex.ite.model.common.api.service.BundleContextServiceLookup;
import com.obbebex.ite.model.common.api.service.IdService;
import com.obbebex.ite.model.common.api.service.IdServiceRegister;
import com.obbebex.ite.model.common.api.service.ReferenceDeleteService;
import com.obbebex.ite.model.common.api.service.ServiceLookup;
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
import com.obbebex.ite.testmeans.api.TestMean;
import com.obbebex.ite.testmeans.api.TestMeanService;
import com.obbebex.ite.testmeans.server.api.TestMeanController;
import com.obbebex.ite.util.LogHelper;

import java.util.Collections;
import java.util.List;

import org.slf4j.Logger;

/**
 * The test mean service, a Declarative Services component. It keeps one {@link TestMeanManager}
 * per project, which holds the project's test means as read from the project's server; every
 * change is sent to the server at once. It is also a project extension (the test means of a
 * deleted project are deleted, the manager of a closed project is dropped) and registers the id
 * service of test means.
 */
public class TestMeanServiceImpl implements TestMeanService, ProjectExtension {

	private static final Logger logger = LogHelper.getLogger();

	private final ServiceLookup serviceLookup;
	private final EventSourceSupport eventSupport;
	private final ProjectMap<TestMeanManager> managerMap;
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
		serviceLookup = new BundleContextServiceLookup(Activator.getBundleContext());
		eventSupport = new EventSourceSupport();
		managerMap = ProjectMapFactory.createProjectMap(serviceLookup, new ProjectMap.ObjectFactory<TestMeanManager>() {
			@Override
			public TestMeanManager create(Project project) {
				return new TestMeanManager(TestMeanServiceImpl.this, serviceLookup, eventSupport, project);
			}
		});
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
		return serviceLookup.getSafeService(ProjectControllerAccess.class).getSafeController(project,
				TestMeanController.class);
	}

	@Override
	public List<? extends AsyncManager> getAsyncManager(Project project) {
		return Collections.singletonList(managerMap.get(project));
	}

	// ----------------------------------------------------------------------- //
	// ProjectExtension
	// ----------------------------------------------------------------------- //

	@Override
	public String getName() {
		return "ite.testmean.model";
	}

	@Override
	public void deleteProject(Project project) {
		TestMeanManager manager = managerMap.get(project);
		getController(project).deleteTestMeansInProject(manager.getProjectId());
		manager.close();
		managerMap.notifyDelete(project);
	}

	@Override
	public List<String> getDependentExtensions() {
		return Collections.emptyList();
	}

	@Override
	public void projectClosed(Project project) {
		managerMap.get(project).close();
		managerMap.notifyClose(project);
	}

	// ----------------------------------------------------------------------- //
	// IteEventSource
	// ----------------------------------------------------------------------- //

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
