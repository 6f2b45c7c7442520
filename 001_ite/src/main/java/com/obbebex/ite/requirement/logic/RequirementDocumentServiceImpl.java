/*
 * Keeps one RequirementManager per project in the base class's managerMap and routes each public
 * call to that project's manager. The constructor wires two more per-project helpers: attribute
 * definition providers that read a file through ProjectFiles of the project's manager, and a role
 * helper that loads the requirement manager role from the project's RequirementController. It then
 * registers an id service that resolves requirements by project, element and version, and
 * registers itself as a project extension. deleteProject and projectClosed run the base handling
 * on the managers before notifying the definition map. Commits delegate to
 * RequirementDocumentAdapter.commitAll.
 */
package com.obbebex.ite.requirement.logic;

import com.obbebex.ite.common.util.progress.ProgressCallback;
import com.obbebex.ite.model.common.api.attributes.definitions.AttributeDefinitionProvider;
import com.obbebex.ite.model.common.api.document.CommitConflictCallback;
import com.obbebex.ite.model.common.api.exception.MissingRightException;
import com.obbebex.ite.model.common.api.exception.UncommitedLinkTargetException;
import com.obbebex.ite.model.common.api.service.IdServiceRegister;
import com.obbebex.ite.model.common.api.service.VersionIdService;
import com.obbebex.ite.model.common.impl.attributes.definitions.AttributeDefinitionProviderImpl;
import com.obbebex.ite.model.document.util.AbstractPartAdapter;
import com.obbebex.ite.model.project.api.Project;
import com.obbebex.ite.model.project.api.ProjectExtensionService;
import com.obbebex.ite.model.project.util.AbstractProjectMapService;
import com.obbebex.ite.model.project.util.HasRoleCallback;
import com.obbebex.ite.model.project.util.HasRoleHelper;
import com.obbebex.ite.model.project.util.HasRoleHelperFactory;
import com.obbebex.ite.model.project.util.ProjectMap;
import com.obbebex.ite.model.project.util.ProjectMapFactory;
import com.obbebex.ite.requirement.api.Requirement;
import com.obbebex.ite.requirement.api.RequirementDocument;
import com.obbebex.ite.requirement.api.RequirementDocumentService;
import com.obbebex.ite.requirement.server.api.RequirementController;

import java.util.List;

/**
 * The requirement document service, a Declarative Services component. It keeps one
 * {@link RequirementManager} per project. It is also a project extension (the documents of a
 * deleted project are deleted, the manager of a closed project is dropped with its uncommitted
 * changes) and registers the version id service of requirements.
 */
public class RequirementDocumentServiceImpl extends AbstractProjectMapService<RequirementManager> implements
		RequirementDocumentService {

	/** The name of the file holding the attribute definitions of a project's requirement documents. */
	static final String ATTRIBUTE_DEFINITIONS_FILE = "requirementAttributeDefinitions.xml";

	/**
	 * Notified on project delete and close after the managers are handled.
	 */
	private final ProjectMap<AttributeDefinitionProvider> definitionMap;
	/**
	 * Answers hasUserRequirementManagerRole, and so also RequirementManager.checkRole and
	 * isUserAllowedToImport.
	 */
	private final HasRoleHelper hasRequirementManagerRole;

	/**
	 * Converts between requirements and their (project id, element id, version id).
	 */
	private class RequirementIdService implements VersionIdService<Requirement> {

		@Override
		public Long getVersionId(Requirement version) {
			// Assumes the RequirementAdapter implementation; another Requirement throws
			// ClassCastException.
			return ((RequirementAdapter) version).getVersionId();
		}

		@Override
		public Long getElementId(Requirement version) {
			return version.getElementId();
		}

		@Override
		public Long getProjectId(Requirement version) {
			return ((RequirementAdapter) version).getProjectId();
		}

		@Override
		public Requirement getLatestVersion(Long projectId, Long elementId) {
			// Looks the manager up by project id; the result is the latest version or null.
			return managerMap.get(projectId.longValue()).getRequirement(elementId.longValue());
		}

		@Override
		public Requirement getVersion(Long projectId, Long elementId, Long versionId) {
			RequirementAdapter latest = managerMap.get(projectId.longValue()).getRequirement(elementId.longValue());
			// Null when the element is unknown; otherwise the latest adapter resolves the version
			// id.
			return latest == null ? null : latest.getVersion(versionId);
		}
	}

	public RequirementDocumentServiceImpl() {
		super("ite.requirement.model");
		this.definitionMap = ProjectMapFactory.createProjectMap(serviceLookup,
				new ProjectMap.ObjectFactory<AttributeDefinitionProvider>() {
					@Override
					public AttributeDefinitionProvider create(Project project) {
						// Building a provider goes through managerMap.get, so the project's
						// manager is what reads the file.
						return new AttributeDefinitionProviderImpl(new ProjectFiles(managerMap.get(project)),
								ATTRIBUTE_DEFINITIONS_FILE, false);
					}
				});
		this.hasRequirementManagerRole = HasRoleHelperFactory.createHasRoleHelper(serviceLookup,
				new HasRoleCallback() {
					@Override
					public boolean loadHasRole(Project project) {
						return getController(project).isUserRequirementManager();
					}
				});
		// The id service and the project extension are registered in the constructor, so they are
		// live once the component is instantiated.
		serviceLookup.getSafeService(IdServiceRegister.class).registerVersionIdService(Requirement.class,
				new RequirementIdService());
		serviceLookup.getSafeService(ProjectExtensionService.class).registerProjectExtension(this);
	}

	private RequirementController getController(Project project) {
		return getController(project, RequirementController.class);
	}

	@Override
	protected RequirementManager createManager(Project project) {
		return new RequirementManager(this, serviceLookup, project);
	}

	@Override
	public RequirementDocument createRequirementDocument(Project project) {
		return managerMap.get(project).createDocument();
	}

	@Override
	public List<? extends RequirementDocument> getRequirementDocuments(Project project) {
		return managerMap.get(project).getDocuments();
	}

	@Override
	public boolean hasUserRequirementManagerRole(Project project) {
		return hasRequirementManagerRole.hasRole(project);
	}

	/**
	 * Importing changes requirement documents, so it needs the requirement manager role.
	 */
	@Override
	public boolean isUserAllowedToImport(Project project) {
		return hasUserRequirementManagerRole(project);
	}

	@Override
	public AttributeDefinitionProvider getAttributeDefinitionProvider(Project project) {
		return definitionMap.get(project);
	}

	/**
	 * withDependencies is passed through: true commits uncommitted linked documents first, and
	 * false makes them raise UncommitedLinkTargetException.
	 */
	@Override
	public void commitRequirementDocument(RequirementDocument document, boolean major, boolean withDependencies,
			String comment, ProgressCallback progress, CommitConflictCallback conflictCallback)
			throws UncommitedLinkTargetException, MissingRightException {
		((RequirementDocumentAdapter) document).commitAll(comment, major, withDependencies, false, progress,
				conflictCallback);
	}

	/**
	 * Commits the documents with changes one after the other; the documents they link to are
	 * among them.
	 */
	@Override
	public void commitAllDocuments(Project project, String comment, boolean major, ProgressCallback progress,
			CommitConflictCallback conflictCallback) throws UncommitedLinkTargetException, MissingRightException {
		// Documents are visited in list order with withDependencies true, so a linked uncommitted
		// document may be committed during its linker's commit before its own turn.
		for (RequirementDocumentAdapter document : managerMap.get(project).getDocuments()) {
			// A document is committed if its own data, its structure or any part has uncommitted
			// changes.
			if (document.hasUncommitedChanges() || document.hasDocumentStructureChanges()
					|| hasChangedParts(document)) {
				document.commitAll(comment, major, true, false, progress, conflictCallback);
			}
		}
	}

	private static boolean hasChangedParts(RequirementDocumentAdapter document) {
		// Returns before getAllParts is reached, so the parts of an unloaded document are never
		// inspected.
		if (!document.isLoaded()) {
			return false;
		}
		for (AbstractPartAdapter<?, ?, ?, ?, ?, ?> part : document.getAllParts()) {
			if (part.hasUncommitedChanges()) {
				return true;
			}
		}
		return false;
	}

	@Override
	public void deleteProject(Project project) {
		// The base deletes the managers first, which calls deleteProject below for each one; the
		// definition map is notified afterwards.
		super.deleteProject(project);
		definitionMap.notifyDelete(project);
	}

	@Override
	protected void deleteProject(Project project, RequirementManager manager) {
		// Deletes on the server through the controller, by the manager's project id.
		getController(project).deleteProject(manager.getProjectId());
	}

	/**
	 * Drops the project's documents with their uncommitted changes and stops the reloads.
	 */
	@Override
	public void projectClosed(Project project) {
		// The base closes the manager first, via closeManager below, and then the definition map
		// is notified.
		super.projectClosed(project);
		definitionMap.notifyClose(project);
	}

	@Override
	protected void closeManager(RequirementManager manager) {
		// Closing a manager means closing its proxy.
		manager.getProxy().close();
	}
}
