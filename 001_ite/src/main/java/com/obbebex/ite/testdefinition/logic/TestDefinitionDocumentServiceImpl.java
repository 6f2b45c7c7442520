package com.obbebex.ite.testdefinition.logic;

import com.obbebex.ite.common.util.NullSafeHelper;
import com.obbebex.ite.model.common.api.service.IdServiceRegister;
import com.obbebex.ite.model.common.api.service.VersionIdService;
import com.obbebex.ite.model.document.util.AbstractPartAdapter;
import com.obbebex.ite.model.project.api.Project;
import com.obbebex.ite.model.project.api.ProjectExtensionService;
import com.obbebex.ite.model.project.util.AbstractProjectMapService;
import com.obbebex.ite.model.project.util.HasRoleCallback;
import com.obbebex.ite.model.project.util.HasRoleHelper;
import com.obbebex.ite.model.project.util.HasRoleHelperFactory;
import com.obbebex.ite.testdefinition.api.TestDefinition;
import com.obbebex.ite.testdefinition.api.TestDefinitionDocumentService;
import com.obbebex.ite.testdefinition.server.api.TestDefinitionController;

import java.util.List;

/**
 * The test definition document service, a Declarative Services component. It keeps one
 * {@link TestDefinitionManager} per project. It is also a project extension (the documents of a
 * deleted project are deleted, the manager of a closed project is dropped with its uncommitted
 * changes) and registers the version id service of test definitions. The test case service
 * (testcase.logic) shows the same documents as test case documents.
 */
public class TestDefinitionDocumentServiceImpl extends AbstractProjectMapService<TestDefinitionManager> implements
		TestDefinitionDocumentService {

	private final HasRoleHelper hasTestDefinitionManagerRole;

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
		super("ite.testdefinition.model");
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
		return getController(project, TestDefinitionController.class);
	}

	@Override
	protected TestDefinitionManager createManager(Project project) {
		return new TestDefinitionManager(this, serviceLookup, project);
	}

	@Override
	public boolean hasUserTestDefinitionManagerRole(Project project) {
		return hasTestDefinitionManagerRole.hasRole(project);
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
			for (AbstractPartAdapter<?, ?, ?, ?, ?, ?> part : document.getAllParts()) {
				if (part instanceof TestDefinitionAdapter
						&& NullSafeHelper.equals(((TestDefinitionAdapter) part).getProcedureId(), procedureId)) {
					return (TestDefinitionAdapter) part;
				}
			}
		}
		return null;
	}

	@Override
	protected void deleteProject(Project project, TestDefinitionManager manager) {
		getController(project).deleteProject(manager.getProjectId());
	}

	/**
	 * Drops the project's documents with their uncommitted changes and stops the reloads.
	 */
	@Override
	protected void closeManager(TestDefinitionManager manager) {
		manager.getProxy().close();
	}
}
