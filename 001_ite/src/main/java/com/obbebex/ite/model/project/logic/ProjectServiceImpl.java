/*
 * Implements the project service by sending local projects through a LocalProjectCache and remote
 * projects through a RemoteProjectProvider and a RemoteProjectCache, and by passing per-project
 * operations on to the Project objects themselves. The constructor builds every helper, and most
 * of them receive this instance, so the caches, the id service and the attribute helpers call back
 * into it for type lookup, rights checks, events and extension notifications. Local reads and
 * creations first call checkWorkspaceChange on the local cache. Remote creation and editing
 * require the project manager role. The current local project name is kept in a JVM system
 * property.
 */
package com.obbebex.ite.model.project.logic;

import com.obbebex.ite.common.util.NullSafeHelper;
import com.obbebex.ite.common.util.file.filenamefilters.DirectoryFilter;
import com.obbebex.ite.common.util.file.filenamefilters.FileExtensionFilter;
import com.obbebex.ite.model.common.api.event.IteEvent;
import com.obbebex.ite.model.common.api.event.IteEventListener;
import com.obbebex.ite.model.common.api.exception.BugException;
import com.obbebex.ite.model.common.api.exception.MissingRightException;
import com.obbebex.ite.model.common.api.service.IdService;
import com.obbebex.ite.model.common.api.service.ServiceLookup;
import com.obbebex.ite.model.common.api.service.WorkspaceLocationService;
import com.obbebex.ite.model.event.util.EventSourceSupport;
import com.obbebex.ite.model.project.api.Attribute;
import com.obbebex.ite.model.project.api.LocalControllerAccess;
import com.obbebex.ite.model.project.api.Project;
import com.obbebex.ite.model.project.api.ProjectAttributes;
import com.obbebex.ite.model.project.api.ProjectService;
import com.obbebex.ite.model.project.api.ProjectType;
import com.obbebex.ite.model.project.api.ProjectTypeService;
import com.obbebex.ite.model.project.model.ProjectPersister;
import com.obbebex.ite.project.server.api.ServerProject;
import com.obbebex.ite.util.LogHelper;

import java.io.File;
import java.io.FilenameFilter;
import java.io.IOException;
import java.util.Comparator;
import java.util.List;

import org.slf4j.Logger;

public class ProjectServiceImpl implements ProjectService {
	
	/**
	 * Orders projects by name, leaving the handling of null names to NullSafeHelper.compare.
	 */
	private static final class ProjectComparator implements Comparator<Project> {
		
		protected ProjectComparator() {}
		
		public int compare(final Project o1, final Project o2) {
			final String n1 = o1.getName();
			final String n2 = o2.getName();
			return NullSafeHelper.compare(n1, n2);
		}
	}
	
	/**
	 * Holds no state, so one shared instance is returned by every call to getProjectComparator.
	 */
	private static final ProjectComparator comparator = new ProjectComparator();
	
	private static final Logger logger = LogHelper.getLogger();
	
	private final EventSourceSupport eventSupport;
	
	/**
	 * Supplies the server-side ServerProject records and also answers the project manager role
	 * check.
	 */
	private final RemoteProjectProvider projectProvider;
	
	/**
	 * The access to additional services.
	 */
	private final ServiceLookup serviceLookup;
	
	/**
	 * The cache of remote projects.
	 */
	private final RemoteProjectCache remoteCache;
	
	private final ProjectIdService projectIdService;
	
	/**
	 * Holds the local projects, backed by the ProjectPersister passed to the constructor.
	 */
	private final LocalProjectCache localCache;
	
	private final ProjectExtensionServiceImpl projectExtensionService;
	
	private final AttributeProvider attributeProvider;
	
	private final AttributeCache attributeCache;
	
	/**
	 * 
	 * @param serviceLookup
	 *            the access to additional services. Must not be <code>null</code>.
	 * @param persistence
	 * 
	 * @param projectExtensionService
	 * @throws NullPointerException
	 *             if <code>serviceLookup</code> is <code>null</code>.
	 */
	public ProjectServiceImpl(final ServiceLookup serviceLookup, final ProjectPersister persistence,
			final ProjectExtensionServiceImpl projectExtensionService) {
		super();
		if (serviceLookup == null) {
			throw new NullPointerException();
		}
		
		this.serviceLookup = serviceLookup;
		this.projectExtensionService = projectExtensionService;
		// The helpers below receive this instance before the constructor finishes, so any helper
		// whose constructor uses a field assigned on a later line would see null there.
		this.projectProvider = new RemoteProjectProvider(this.serviceLookup);
		this.attributeProvider = new AttributeProvider(this.serviceLookup, this);
		this.eventSupport = new EventSourceSupport();
		this.projectIdService = new ProjectIdService(this);
		this.remoteCache = new RemoteProjectCache(this);
		this.localCache = new LocalProjectCache(this, persistence);
		this.attributeCache = new AttributeCache(this);
	}
	
	public File getProjectFile() {
		// The service is looked up on every call, and its absence is reported as a BugException,
		// not as a missing file.
		final WorkspaceLocationService workspaceLocationService = this.serviceLookup
				.getService(WorkspaceLocationService.class);
		if (workspaceLocationService == null) {
			final String msg = "Missing WorkspaceLocationService. "
					+ "An instance of this service must be provided by the application.";
			throw new BugException(msg);
		}
		return workspaceLocationService.getProjectsFile();
	}
	
	/**
	 * @see com.obbebex.ite.model.project.api.ProjectService#close(com.obbebex.ite.model.project.api.Project)
	 */
	public void close(final Project project) {
		if (project == null) {
			throw new NullPointerException();
		}
		// The project is closed before the local cache is updated, so if close throws (a
		// RemoteProjectAdapter throws when not open), the cache is left untouched.
		project.close();
		this.localCache.closeProject(project);
	}
	
	/**
	 * @see com.obbebex.ite.model.project.api.ProjectService#createLocalProject(com.obbebex.ite.model.project.api.ProjectType,
	 *      java.lang.String, java.io.File)
	 */
	@Override
	public Project createLocalProject(final ProjectType projectType, final String projectName, final File location) {
		if (projectType == null || projectName == null || location == null) {
			final NullPointerException nullPointerException = new NullPointerException();
			logger.error("", nullPointerException);
			throw nullPointerException;
		}
		
		// Brings the local cache in line with the current workspace before the new project is
		// added to it.
		this.localCache.checkWorkspaceChange();
		final LocalProjectAdapter project = this.localCache.createProject(projectName, projectType, location);
		try {
			// Every new project gets the indirect-links string attribute set to "false", which
			// areIndirectLinksEnabled reads back; a missing right is only logged, and the project
			// is still returned.
			final Attribute enableIndirectLinksAttr = project.createProjectAttribute(Attribute.Type.STRING,
					ProjectAttributes.ENABLE_INDIRECT_LINKS);
			enableIndirectLinksAttr
					.setDescription("Enables/disables the consideration of main requirements from sub-requirements.");
			enableIndirectLinksAttr.setValue("false");
		} catch (final MissingRightException e) {
			logger.warn("Project attribute " + ProjectAttributes.ENABLE_INDIRECT_LINKS + " not created!", e);
		}
		return project;
	}
	
	/**
	 * @see com.obbebex.ite.model.project.api.ProjectService#removeLocalProject(java.lang.String)
	 */
	@Override
	public void removeLocalProject(final String projectName) {
		if (projectName == null) {
			throw new IllegalArgumentException("argument \"projectName\" must not be null.");
		}
		
		// getLocalCache also refreshes the cache against the workspace before the removal.
		getLocalCache().removeProject(projectName);
	}
	
	/**
	 * @see com.obbebex.ite.model.project.api.ProjectService#createRemoteProject(com.obbebex.ite.model.project.api.ProjectType,
	 *      java.lang.String)
	 */
	public Project createRemoteProject(final ProjectType projectType, final String projectName)
			throws MissingRightException {
		if (projectType == null || projectName == null) {
			throw new NullPointerException();
		}
		
		// The role is checked before the type lookup and the server call, so nothing is created on
		// the server without it.
		checkRights();
		
		final String typeId = getProjectTypeService().getProjectTypeId(projectType);
		// ProjectTypeServiceImpl already throws for an unregistered type inside getProjectTypeId;
		// this check covers a null result from the service.
		if (typeId == null) {
			throw new IllegalArgumentException("Unknown project type: " + projectType);
		}
		
		// The server creates the record first; the cache then wraps it and registers it under its
		// id, so later calls to getRemoteProjects return this same adapter.
		final ServerProject trans = this.projectProvider.createProject(typeId, projectName);
		final RemoteProjectAdapter project = this.remoteCache.createProject(trans);
		try {
			final Attribute enableIndirectLinksAttr = project.createProjectAttribute(Attribute.Type.STRING,
					ProjectAttributes.ENABLE_INDIRECT_LINKS);
			enableIndirectLinksAttr
					.setDescription("Enables/disables the consideration of main requirements from sub-requirements.");
			enableIndirectLinksAttr.setValue("false");
		} catch (final MissingRightException e) {
			logger.warn("Project attribute " + ProjectAttributes.ENABLE_INDIRECT_LINKS + " not created!", e);
		}
		
		return project;
	}
	
	/**
	 * @see com.obbebex.ite.model.project.api.ProjectService#delete(com.obbebex.ite.model.project.api.Project)
	 */
	public void delete(final Project project) throws MissingRightException {
		if (project == null) {
			throw new NullPointerException();
		}
		// RemoteProjectAdapter.close throws when the project is not open, so close is only called
		// on an open project.
		if (project.isOpen()) {
			project.close();
		}
		project.delete();
	}
	
	/**
	 * @see com.obbebex.ite.model.project.api.ProjectService#getLocalProjects()
	 */
	@Override
	public List<? extends Project> getLocalProjects() {
		this.localCache.checkWorkspaceChange();
		return this.localCache.getProjects();
	}
	
	/**
	 * @see com.obbebex.ite.model.project.api.ProjectService#getRemoteProjects()
	 */
	public List<? extends Project> getRemoteProjects() {
		// The full list is fetched from the server on every call; the cache reuses the adapter for
		// each known id, creates one for each new id and skips entries that fail to load.
		final List<? extends ServerProject> projects = this.projectProvider.getProjects();
		return this.remoteCache.getProjects(projects);
	}
	
	public long getServerId(final Project project) {
		if (project == null) {
			throw new NullPointerException();
		}
		return this.projectIdService.getId(project);
	}
	
	/**
	 * @see com.obbebex.ite.model.project.api.ProjectService#hasUserProjectManagerRole()
	 */
	public boolean hasUserProjectManagerRole() {
		// An IllegalStateException from the provider counts as having the role, so checkRights
		// then lets the operation go ahead.
		try {
			return this.projectProvider.hasUserProjectManagerRole();
		} catch (final IllegalStateException e) {
			return true;
		}
	}
	
	/**
	 * @see com.obbebex.ite.model.project.api.ProjectService#isUserAllowedToModifyRemoteProjects()
	 */
	public boolean isUserAllowedToModifyRemoteProjects() {
		return hasUserProjectManagerRole();
	}
	
	/**
	 * @see com.obbebex.ite.model.project.api.ProjectService#open(com.obbebex.ite.model.project.api.Project)
	 */
	public void open(final Project project) {
		if (project == null) {
			throw new NullPointerException();
		}
		project.open();
	}
	
	/**
	 * @see com.obbebex.ite.model.project.api.ProjectService#setDescription(com.obbebex.ite.model.project.api.Project,
	 *      java.lang.String)
	 */
	public void setDescription(final Project project, final String description) throws MissingRightException {
		if (project == null) {
			throw new NullPointerException();
		}
		
		project.setDescription(description);
	}
	
	/**
	 * @see com.obbebex.ite.model.project.api.ProjectService#setName(com.obbebex.ite.model.project.api.Project,
	 *      java.lang.String)
	 */
	public void setName(final Project project, final String name) throws MissingRightException {
		if (project == null) {
			throw new NullPointerException();
		}
		
		project.setName(name);
	}
	
	/**
	 * @see com.obbebex.ite.model.common.api.event.IteEventSource#areEventsEnabled()
	 */
	public boolean areEventsEnabled() {
		return this.eventSupport.areEventsEnabled();
	}
	
	/**
	 * @see com.obbebex.ite.model.common.api.event.IteEventSource#disableEvents()
	 */
	public void disableEvents() {
		this.eventSupport.disableEvents();
	}
	
	/**
	 * @see com.obbebex.ite.model.common.api.event.IteEventSource#enableEvents()
	 */
	public void enableEvents() {
		this.eventSupport.enableEvents();
	}
	
	/**
	 * @see com.obbebex.ite.model.common.api.event.IteEventSource#addEventListener(com.obbebex.ite.model.common.api.event.IteEventListener)
	 */
	public void addEventListener(final IteEventListener eventListener) {
		this.eventSupport.addEventListener(eventListener);
	}
	
	/**
	 * @see com.obbebex.ite.model.common.api.event.IteEventSource#removeEventListener(com.obbebex.ite.model.common.api.event.IteEventListener)
	 */
	public void removeEventListener(final IteEventListener eventListener) {
		this.eventSupport.removeEventListener(eventListener);
	}
	
	protected RemoteProjectProvider getProjectProvider() {
		return this.projectProvider;
	}
	
	protected ProjectTypeService getProjectTypeService() {
		return this.serviceLookup.getSafeService(ProjectTypeService.class);
	}
	
	protected void fireEvent(final IteEvent event) {
		this.eventSupport.fireEvent(event);
	}
	
	/**
	 * Called by RemoteProjectAdapter.close after its open flag has been cleared.
	 */
	protected void notifyProjectClosed(final Project project) {
		this.projectExtensionService.notifyProjectClosed(project);
	}
	
	/**
	 * Called by RemoteProjectAdapter.delete before the project is deleted on the server.
	 */
	protected void notifyDeleteProject(final Project project) {
		this.projectExtensionService.deleteProject(project);
	}
	
	protected RemoteProjectCache getRemoteCache() {
		return this.remoteCache;
	}
	
	/**
	 * Guards createRemoteProject and every write made by RemoteProjectAdapter; the failure is
	 * logged before it is thrown.
	 */
	protected void checkRights() throws MissingRightException {
		if (!hasUserProjectManagerRole()) {
			final MissingRightException e = new MissingRightException(301);
			logger.error("Missing right to create or edit a remote project.", e);
			throw e;
		}
	}
	
	public LocalProjectCache getLocalCache() {
		
		// Every caller of this public accessor gets a cache that has already been checked against
		// the current workspace.
		localCache.checkWorkspaceChange();
		return localCache;
	}
	
	public Comparator<Project> getProjectComparator() {
		return comparator;
	}
	
	public IdService<Project> getIdService() {
		return this.projectIdService;
	}
	
	public AttributeProvider getAttributeProvider() {
		return this.attributeProvider;
	}
	
	public AttributeCache getAttributeCache() {
		return this.attributeCache;
	}
	
	protected LocalControllerAccess getLocalControllerAccess() {
		return serviceLookup.getService(LocalControllerAccess.class);
	}
	
	@Override
	public boolean areLocalProjectsAvailable() {
		// Local projects are offered only when a LocalControllerAccess service is registered.
		if (serviceLookup.getService(LocalControllerAccess.class) != null) {
			return true;
		}
		return false;
	}
	
	@Override
	public long getNextLocalProjectId() {
		this.localCache.checkWorkspaceChange();
		return localCache.getNextLocalProjectId();
	}
	
	@Override
	public Project importProjectFolder(final File projectFolder) throws IOException {
		if (projectFolder == null) {
			throw new NullPointerException("projectFolder");
		}
		
		// check for one *.ite file
		final FilenameFilter fileExtensionFilter = new FileExtensionFilter("ite");
		// projectFolder must be a readable directory, because File.list returns null otherwise.
		final String[] iteFiles = projectFolder.list(fileExtensionFilter);
		if (iteFiles.length == 0) {
			throw new IllegalArgumentException("Missing .ite file in the given project folder");
		}
		
		if (iteFiles.length > 1) {
			throw new IllegalArgumentException("More than 1 .ite files in the given project folder");
		}
		
		// get the project name from the .ite file
		final int extensionIndex = iteFiles[0].length() - ".ite".length();
		final String projectName = iteFiles[0].substring(0, extensionIndex);
		
		// check for two db folders: edb & itedb
		final DirectoryFilter directoryFilter = new DirectoryFilter();
		directoryFilter.addNameFilter("edb");
		directoryFilter.addNameFilter("itedb");
		
		// Requires at least two directories accepted by the filter; a folder holding only "edb"
		// yields one and is rejected.
		final File[] iteFolders = projectFolder.listFiles(directoryFilter);
		if (iteFolders.length < 2) {
			throw new IllegalArgumentException("Missing Derby DB folder(s)");
		}
		
		// check that the parent dir is a valid location for local projects
		LocalProjectCache.checkLocation(projectFolder.getParentFile());
		
		localCache.checkWorkspaceChange();
		// create the project
		final Project importedProject = localCache.importLocalProject(projectName, projectFolder);
		return importedProject;
	}
	
	protected ServiceLookup getServiceLookup() {
		return serviceLookup;
	}
	
	public Project getCurrentLocalProject() {
		// A JVM-wide system property holds the name, so it is shared by everything running in this
		// process.
		final String projectName = System.getProperty("com.obbebex.ite.application.helper.ProjectHelper.currentProject");
		if (projectName == null)
			return null;
		// Names match ignoring case; the first match in getLocalProjects order is returned, and
		// null is returned when the property is unset or no project matches.
		for (Project p : getLocalProjects())
			if (p.getName().equalsIgnoreCase(projectName))
				return p;
		return null;
	}
	
	public void setCurrentLocalProject(Project project) {
		// The property is set only when a local project with that name, ignoring case, exists;
		// otherwise the earlier value stays. Passing null clears it.
		if (project != null) {
			String projectName = project.getName();
			for (Project p : getLocalProjects())
				if (p.getName().equalsIgnoreCase(projectName))
					System.setProperty("com.obbebex.ite.application.helper.ProjectHelper.currentProject", projectName);
		} else {
			System.clearProperty("com.obbebex.ite.application.helper.ProjectHelper.currentProject");
		}
	}
	
	public boolean existsLocalProject(String projectName) {
		// Names match ignoring case, and a null name matches nothing, so false is returned; every
		// call refreshes the local list first.
		for (Project i : getLocalProjects()) {
			if (i.getName().equalsIgnoreCase(projectName)) {
				return true;
			}
			
		}
		return false;
	}
}
