package com.obbebex.ite.testdefinition.logic;

import com.obbebex.ite.common.util.NullSafeHelper;
import com.obbebex.ite.model.Activator;
import com.obbebex.ite.model.common.api.event.IteEvent;
import com.obbebex.ite.model.common.api.event.IteEventListener;
import com.obbebex.ite.model.common.api.service.BundleContextServiceLookup;
import com.obbebex.ite.model.common.api.service.IdServiceRegister;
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
import com.obbebex.ite.testdefinition.api.TestDefinition;
import com.obbebex.ite.testdefinition.api.TestDefinitionDocumentService;
import com.obbebex.ite.testdefinition.server.api.TestDefinitionController;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

/**
 * The test definition document service, a Declarative Services component. It keeps one
 * {@link TestDefinitionManager} per project. It is also a project extension (the documents of a
 * deleted project are deleted, the manager of a closed project is dropped with its uncommitted
 * changes) and registers the version id service of test definitions. The test case service
 * (testcase.logic) shows the same documents as test case documents.
 */
public class TestDefinitionDocumentServiceImpl implements TestDefinitionDocumentService, ProjectExtension {

	private final ServiceLookup serviceLookup;
	private final EventSourceSupport eventSupport;
	private final ProjectMap<TestDefinitionManager> managerMap;
	private final HasRoleHelper hasTestDefinitionManagerRole;

	/** The managers made so far, so that a closed project's one can be closed. */
	private final List<TestDefinitionManager> managers = new ArrayList<TestDefinitionManager>();

	/**
	 * Converts between test definitions and their (project id, element id, version id).
	 */
	private class TestDefinitionIdService implements VersionIdService<TestDefinition> {

		@Override
		public Long getVersionId(TestDefinition version) {
			return ((TestDefinitionAdapter) version).getVersionId();
		}

		@Override
		public Long getElementId(TestDefinition version) {
			return ((TestDefinitionAdapter) version).getElementId();
		}

		@Override
		public Long getProjectId(TestDefinition version) {
			return ((TestDefinitionAdapter) version).getProjectId();
		}

		@Override
		public TestDefinition getLatestVersion(Long projectId, Long elementId) {
			return getTestDefinition(projectId.longValue(), elementId.longValue());
		}

		@Override
		public TestDefinition getVersion(Long projectId, Long elementId, Long versionId) {
			TestDefinitionAdapter latest = getTestDefinition(projectId.longValue(), elementId.longValue());
			return latest == null ? null : latest.getVersion(versionId);
		}
	}

	public TestDefinitionDocumentServiceImpl() {
		this.serviceLookup = new BundleContextServiceLookup(Activator.getBundleContext());
		this.eventSupport = new EventSourceSupport();
		this.managerMap = ProjectMapFactory.createProjectMap(serviceLookup,
				new ProjectMap.ObjectFactory<TestDefinitionManager>() {
					@Override
					public TestDefinitionManager create(Project project) {
						TestDefinitionManager manager = new TestDefinitionManager(TestDefinitionDocumentServiceImpl.this,
								serviceLookup, project);
						synchronized (managers) {
							managers.add(manager);
						}
						return manager;
					}
				});
		this.hasTestDefinitionManagerRole = HasRoleHelperFactory.createHasRoleHelper(serviceLookup,
				new HasRoleCallback() {
					@Override
					public boolean loadHasRole(Project project) {
						return getController(project).isUserTestDefinitionManager();
					}
				});
		serviceLookup.getSafeService(IdServiceRegister.class).registerVersionIdService(TestDefinition.class,
				new TestDefinitionIdService());
		serviceLookup.getSafeService(ProjectExtensionService.class).registerProjectExtension(this);
	}

	private TestDefinitionController getController(Project project) {
		return serviceLookup.getSafeService(ProjectControllerAccess.class).getSafeController(project,
				TestDefinitionController.class);
	}

	// ------------------------------------------------------------------ service

	@Override
	public boolean hasUserTestDefinitionManagerRole(Project project) {
		return hasTestDefinitionManagerRole.hasRole(project);
	}

	@Override
	public List<? extends TestDefinitionManager> getAsyncManager(Project project) {
		return Collections.singletonList(managerMap.get(project));
	}

	/**
	 * Creates a new, empty test definition document, kept in the client until it is committed.
	 */
	public TestDefinitionDocumentAdapter createDocument(Project project) {
		return managerMap.get(project).createDocument();
	}

	/**
	 * @return all test definition documents of the project, the new ones included.
	 */
	public List<TestDefinitionDocumentAdapter> getDocuments(Project project) {
		return managerMap.get(project).getDocuments();
	}

	/**
	 * @return the latest version of the test definition, read with its document if need be; null
	 *         if the project has none with this element id.
	 */
	public TestDefinitionAdapter getTestDefinition(long projectId, long elementId) {
		return managerMap.get(projectId).getTestDefinition(elementId);
	}

	/**
	 * @return the test definition whose test case links the procedure, or null.
	 */
	public TestDefinitionAdapter findTestDefinitionOfProcedure(long projectId, long procedureId) {
		for (TestDefinitionDocumentAdapter document : managerMap.get(projectId).getDocuments()) {
			for (AbstractTestDefinitionPart<?> part : document.getAllParts()) {
				if (part instanceof TestDefinitionAdapter
						&& NullSafeHelper.equals(((TestDefinitionAdapter) part).getProcedureId(), procedureId)) {
					return (TestDefinitionAdapter) part;
				}
			}
		}
		return null;
	}

	// ------------------------------------------------------------------ project extension

	@Override
	public String getName() {
		return "ite.testdefinition.model";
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
	 * Drops the project's documents with their uncommitted changes and stops the reloads.
	 */
	@Override
	public void projectClosed(Project project) {
		synchronized (managers) {
			Iterator<TestDefinitionManager> iterator = managers.iterator();
			while (iterator.hasNext()) {
				TestDefinitionManager manager = iterator.next();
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
