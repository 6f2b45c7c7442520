/*
 * Keeps the local projects of the current workspace in a list that is re-sorted with the service's
 * project comparator after every addition, and writes the whole cache through the ProjectPersister
 * whenever projects are created, imported, removed or deleted. Creation and import open the
 * project's controller access on the edb subfolder of its location and take the project id from
 * the server-side project. Each entry is a lightweight MyLocalProjectAdapter that builds its full
 * LocalProjectAdapter only when a call needs one, and records that delegate as the active project,
 * which is the only project getProject(long) returns. checkWorkspaceChange empties and reloads the
 * list when the service points at a different project file.
 */
package com.obbebex.ite.model.project.logic;

import com.obbebex.ite.common.util.NullSafeHelper;
import com.obbebex.ite.common.util.StringHelper;
import com.obbebex.ite.model.common.api.exception.MissingRightException;
import com.obbebex.ite.model.project.api.Attribute;
import com.obbebex.ite.model.project.api.ControllerAccess;
import com.obbebex.ite.model.project.api.LocalControllerAccess;
import com.obbebex.ite.model.project.api.Project;
import com.obbebex.ite.model.project.api.ProjectPersistence;
import com.obbebex.ite.model.project.api.ProjectType;
import com.obbebex.ite.model.project.model.ProjectPersister;
import com.obbebex.ite.project.server.api.ProjectController;
import com.obbebex.ite.project.server.api.ServerProject;
import com.obbebex.ite.util.LogHelper;

import java.io.File;
import java.io.FilenameFilter;
import java.io.IOException;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedList;
import java.util.List;

import org.slf4j.Logger;

/**
 * Cache holding all LocalProjects.
 * 
 */
public class LocalProjectCache 
{
	private static final Logger logger = LogHelper.getLogger();
	
	/**
	 * Supplies the project comparator, the project type service, the local controller access and
	 * the workspace project file checked by checkWorkspaceChange.
	 */
	private final ProjectServiceImpl service;
	/**
	 * Receives the whole cache on each persist call; its current file is compared with the
	 * service's file to detect a workspace switch.
	 */
	private final ProjectPersister persistence;
	
	/**
	 * Kept sorted by the service comparator after every add; removal keeps the order, so no
	 * re-sort is needed there.
	 */
	private final List<LocalProjectAdapter> list;
	
	/**
	 * Written by MyLocalProjectAdapter.getDelegate each time any adapter delegates a call, so it
	 * always holds the project most recently used that way.
	 */
	private LocalProjectAdapter fActiveProject;
	
	public LocalProjectCache(ProjectServiceImpl projectService
			, ProjectPersister movePersistence)
	{
		this.service = projectService;
		this.persistence = movePersistence;
		this.list = new LinkedList<LocalProjectAdapter>();
		
		logger.trace(LocalProjectCache.class.getName() + " created");
	}

	/**
	 * Unmodifiable list of projects.
	 */
	public List<LocalProjectAdapter> getProjects()
	{
		// The view wraps the live list, so callers see later additions and removals but cannot
		// change the list themselves.
		return Collections.unmodifiableList(list);
	}
	
	/**
	 * The checks run before anything is written to disk: name, nesting, type and controller
	 * access. Only after all of them pass are the directory, the .ite marker file and the
	 * server-side project created, so a rejected request leaves no files behind.
	 */
	public LocalProjectAdapter createProject(String name, ProjectType type, File location) 
	{
		// test if project exists
		if (findByName(name) != null)
		{
			IllegalArgumentException e = new IllegalArgumentException("There is already another Project with the same name.");
			logger.error("", e);
			throw e;
		}
		
		// This must run before the project's own .ite file is created, otherwise the new file
		// would make the location look like it lies inside an existing project.
		checkLocation(location);
		
		String typeId = service.getProjectTypeService().getProjectTypeId(type);
		
		if (typeId == null)
			throw new IllegalArgumentException("Unknown project type: " + type);
		
		LocalControllerAccess controllerAccess = service.getLocalControllerAccess();
		if (controllerAccess == null)
			throw new IllegalStateException("No local projects available.");
		
		// create directory
		if (!location.isDirectory())
			location.mkdirs();
		
		// create project file
		File projectFile = new File(location, name + PROJECT_FILE_ENDING);
		// If the marker file already exists, createNewFile returns false and the file is left as
		// is; only an I/O failure stops creation, rethrown unchecked after logging.
		try 
		{
			projectFile.createNewFile();
		}
		catch (IOException e) 
		{
			RuntimeException e1 = new RuntimeException(e);
			logger.error("", e1); 
			throw e1;
		}
		
		
		// The same edb subfolder is used by importLocalProject, so a project created here can
		// later be imported from its location.
		ControllerAccess access = controllerAccess.getControllerAccess(new File(location, "edb"));
		
		ProjectController controller = access.getSafeController(ProjectController.class);
		
		// The server-side project assigns the id kept in the adapter; the description starts
		// empty.
		ServerProject sp = controller.createProject(name, typeId);
		
		long projectId = sp.getId();
				
		LocalProjectAdapter project = new MyLocalProjectAdapter(name, "", type, location, projectId);

		list.add(project);
		Collections.sort(list, getComparator());

		// The cache is persisted only after the project is in the sorted list, so the saved state
		// includes it.
		persistChanges();
		
		return project;
	}

	/**
	 * Only needed when the sort keys of existing entries have changed, because additions already
	 * re-sort.
	 */
	public void reorderProjects()
	{
		Collections.sort(list, getComparator());
	}
	
	private Comparator<? super Project> getComparator() 
	{
		return service.getProjectComparator();
	}

	/**
	 * Only forgets the project: its files stay on disk. An unknown name does nothing and nothing
	 * is persisted.
	 */
	public void removeProject(String projectName)
	{
		Project project = findByName(projectName);

		if (project != null)
		{
			list.remove(project);
			persistence.persist(this);
		}
	}

	/**
	 * Deletes physically the project from the file system.
	 * @param project
	 */
	public void deleteProject(LocalProjectAdapter project) 
	{
		// The files are deleted first, then the entry is removed and the cache persisted.
		// list.remove uses equals, so the entry removed is any adapter with the same absolute
		// location.
		File location = project.getProjectLocation();
		
		clear(location);

		// remove from list
		list.remove(project);
		persistence.persist(this);
	}

	/**
	 * Depth-first: children are deleted before their directory, because File.delete cannot remove
	 * a non-empty directory. A failed delete returns false and is not reported.
	 */
	private void clear(File file)
	{
		if (file.isDirectory())
		{
			for (File f : file.listFiles())
			{
				clear(f);
			}
		}
		
		file.delete();
	}

	/**
	 * Throws only if the name belongs to a different project. Renaming project P to its own
	 * current name passes, because findByName returns P and P.equals(P) holds.
	 */
	public void checkDoubleName(LocalProjectAdapter project, String name) 
	{
		// test if project exists
		LocalProjectAdapter second = findByName(name);

		if (second != null )
			if (!second.equals(project))
			{
				IllegalArgumentException e = new IllegalArgumentException("There is already another Project with the same name.");
				logger.error("", e); 
				throw e;
			}
	}

	/**
	 * Linear scan returning the first match; NullSafeHelper.equals is used for the comparison, so
	 * a null name can also be looked up.
	 */
	private LocalProjectAdapter findByName(String name)
	{
		for (LocalProjectAdapter project : list)
		{
			if (NullSafeHelper.equals(project.getName(), name))
				return project;
		}

		return null;
	}
	
	public void persistChanges()
	{
		persistence.persist(this);
	}

	/**
	 * Used to rebuild entries from saved data: a location that is no longer a directory yields
	 * null and no entry. Unlike createProject, nothing is persisted here.
	 */
	public LocalProjectAdapter loadProject(String name,
			String description, ProjectType type,
			ProjectPersistence movePersistence, File fileLocation, long projectId)
	{
		if (!fileLocation.isDirectory())
			return null;
		
		LocalProjectAdapter project = new MyLocalProjectAdapter(name, description, type, fileLocation, projectId);
		list.add(project);
		Collections.sort(list, getComparator());
	
		return project;
	}
	
	/**
	 * Walks from the absolute location up to the root. For /a/b/c, it checks /a/b/c, /a/b, /a and
	 * / for a regular file ending in .ite and throws on the first hit. File.list returns null for
	 * a directory that does not exist yet, so a fresh location passes.
	 */
	protected static void checkLocation(File location)
	{
		location = location.getAbsoluteFile();
		
		FilenameFilter iteFileFilter = getIteFileFilter();
		
		while (location != null)
		{
			String[] list = location.list(iteFileFilter);
			
			if (list != null && list.length!=0)
			{
				IllegalArgumentException e = new IllegalArgumentException("Can not create a Project inside another Project directory.");
				logger.error("", e); 
				throw e;
			}
			
			location = location.getParentFile();
		}
	}

	/**
	 * Lower-casing the name makes X.ITE match as well, and the isFile check keeps directories
	 * named *.ite from counting as projects.
	 */
	private static FilenameFilter getIteFileFilter() 
	{
		return new FilenameFilter() 
		{
			@Override
			public boolean accept(File dir, String name) 
			{
				if (name.toLowerCase().endsWith(PROJECT_FILE_ENDING))
				{
					File f = new File(dir, name);
					return f.isFile();
				}
				else
				{
					return false;
				}
			}
		};
	}

	/**
	 * Suffix of the marker file written by createProject and searched for by checkLocation.
	 */
	protected final static String PROJECT_FILE_ENDING = ".ite";

	/**
	 * Returns a project only when the id matches the active project. Other cached projects with
	 * that id still give null.
	 */
	public LocalProjectAdapter getProject(long id) 
	{
		if (fActiveProject != null )
		{
			if (id==fActiveProject.getId())
			{
				return fActiveProject;
			}
		}

		return null;
	}

	/**
	 * One more than the highest project id in the list. For ids 3 and 7 this gives 8; an empty
	 * list gives 1.
	 */
	public long getNextLocalProjectId() 
	{
		long id = 0;
		
		for (LocalProjectAdapter ap : list)
			id = Math.max(ap.getProjectId(), id);

		return id + 1; 
	}

	/**
	 * When the service's project file differs from the persister's file, the list is emptied
	 * before loading, so entries from the old workspace do not mix with the new ones. replaceFile
	 * comes first, so load reads the new file.
	 */
	public void checkWorkspaceChange() 
	{
		File ff = service.getProjectFile();
		File pf = persistence.getFile();

		if (!NullSafeHelper.equals(ff, pf))
		{
			list.clear();
			persistence.replaceFile(ff);
			persistence.load(this);
		}
	}
	
	/**
	 * Opens the controller access on the edb subfolder of the location and takes the first server
	 * project whose name equals projectName exactly. Its id and type become the new entry, which
	 * is then sorted in and persisted, as in createProject.
	 */
	public LocalProjectAdapter importLocalProject(String projectName, File location)
	{
		LocalControllerAccess controllerAccess = service.getLocalControllerAccess();
		if (controllerAccess == null)
			throw new IllegalStateException("No local projects available.");
		
		ControllerAccess access = controllerAccess.getControllerAccess(new File(location, "edb"));
		
		ProjectController controller = access.getSafeController(ProjectController.class);
		
		List<? extends ServerProject> projects = controller.getProjects();
		
		ServerProject sp = null;
		for (ServerProject project : projects)
		{
			if (project.getProjectName().equals(projectName))
			{
				sp = project;
				break;
			}
		}
		
		if (sp == null)
			throw new IllegalArgumentException("No project named " + projectName + " found at " + location);
		
		long projectId = sp.getId();
		String projectTypeId = sp.getProjectTypeId();
		ProjectType type = service.getProjectTypeService().getProjectType(projectTypeId);
		
		LocalProjectAdapter project = new MyLocalProjectAdapter(projectName, "", type, location, projectId);

		list.add(project);
		Collections.sort(list, getComparator());

		persistChanges();
		
		return project;
	}

	/**
	 * Closes the local controller access that belongs to the project's location; the cache list
	 * itself is unchanged.
	 */
	public void closeProject(Project p)
	{
		File projectFile = p.getProjectLocation();
		LocalControllerAccess controllerAccess = service.getLocalControllerAccess();
		if (controllerAccess == null)
			throw new IllegalStateException("No local projects available.");
		
		controllerAccess.closeControllerAccess(projectFile);
	}
	
	/**
	 * Holds name, description, type, location and id itself, so getters and sorting work without
	 * building the full LocalProjectAdapter. Operations that need the full project go through
	 * getDelegate.
	 */
	private class MyLocalProjectAdapter extends LocalProjectAdapter
	{
		private String fName;
		private String fDescription;
		private ProjectType fProjectType;
		private File fFileLocation;
		private long fProjectId;
		private LocalProjectAdapter fDelegate;
		/**
		 * Computed once from the absolute location path, matching equals, which compares absolute
		 * locations; the location field is never reassigned after construction.
		 */
		private final int fHashCode;

		MyLocalProjectAdapter(String movename, String mydescription, ProjectType mytype, 
				File filelocation, long projectId)
		{
			fName = movename;
			fDescription = mydescription;
			fProjectType = mytype;
			fFileLocation = filelocation;
			fProjectId = projectId;
			fHashCode = fFileLocation.getAbsolutePath().hashCode();		
		}

		/**
		 * Builds the delegate from the current field values on first use and reuses it afterwards.
		 * Every call also marks this project's delegate as the cache's active project.
		 */
		LocalProjectAdapter getDelegate()
		{
			if (fDelegate == null)
				fDelegate = new LocalProjectAdapter(service,
						fProjectType, fName, fDescription, fFileLocation, fProjectId);

			fActiveProject = fDelegate;

			return fDelegate;
		}

		@Override
		public void close()
		{
			getDelegate().close();			
		}

		@Override
		public void delete() throws MissingRightException
		{
			getDelegate().delete();
		}

		/**
		 * These getters read the local fields and never call getDelegate, so reading them neither
		 * builds the delegate nor changes the active project.
		 */
		@Override
		public File getProjectLocation()
		{
			return fFileLocation;
		}

		@Override
		public ProjectType getType()
		{
			return fProjectType;
		}

		@Override
		public long getProjectId()
		{
			return fProjectId;
		}

		@Override
		public String getDescription()
		{
			return fDescription;
		}

		@Override
		public String getName()
		{
			return fName;
		}
		
		@Override
		public long getId() 
		{
			return fProjectId;
		}

		@Override
		public Attribute createProjectAttribute(Attribute.Type type)
				throws MissingRightException 
		{
			return getDelegate().createProjectAttribute(type);
		}

		@Override
		public Attribute createProjectAttribute(Attribute.Type type, String name)
				throws MissingRightException 
		{
			return getDelegate().createProjectAttribute(type, name);
		}

		@Override
		public List<Attribute> getProjectAttributes() 
		{
			return getDelegate().getProjectAttributes();
		}

		@Override
		public boolean areIndirectLinksEnabled() 
		{
			return getDelegate().areIndirectLinksEnabled();
		}

		@Override
		public ProjectPersistence getPersistence()
		{
			return ProjectPersistence.LOCAL;
		}

		@Override
		public Attribute getProjectAttributeByName(String name) 
		{
			return getDelegate().getProjectAttributeByName(name);
		}

		@Override
		public boolean isOpen() 
		{
			return getDelegate().isOpen();
		}

		@Override
		public void open() 
		{
			getDelegate().open();
		}

		/**
		 * getDelegate runs before the field changes, so a delegate built now starts with the old
		 * description. The delegate's setDescription then applies the new one.
		 */
		@Override
		public void setDescription(String description) 
				throws MissingRightException 
		{
			LocalProjectAdapter adapter = getDelegate();
			fDescription = description;
			adapter.setDescription(description);
		}

		/**
		 * The delegate is fetched before fName changes, so a freshly built delegate starts with
		 * the old name. If the delegate rejects the name, fName is restored and the failure is
		 * rethrown unchecked, carrying only the message.
		 */
		@Override
		public void setName(String name)
				throws MissingRightException 
		{
			// keep old name
			String old_name = fName;

			LocalProjectAdapter adapter = getDelegate();
			
			fName = name;
			try 
			{
				adapter.setName(name);
			} 
			catch (Throwable t) 
			{
				fName = old_name;
				throw new RuntimeException(t.getMessage());
			}
		}

		@Override
		public String toString()
		{
			return StringHelper.concat(new String[] 
			{
				"Project[", fName, ",", fDescription, 
				",", ProjectPersistence.LOCAL.toString(),
				",", fProjectType.toString(),
				"]"
			});
		}

		@Override
		public boolean isProjectTypeSupported() 
		{
			return true;
		}

		/**
		 * Any LocalProjectAdapter at the same absolute location counts as equal, whatever its name
		 * or id. This is what lets list.remove and checkDoubleName match projects by folder.
		 */
		@Override
		public boolean equals(Object obj) 
		{
			if (this == obj)
			{
				return true;
			}
			else
			{
				if (obj instanceof LocalProjectAdapter)
				{
					String this_location = getProjectLocation().getAbsolutePath();
					
					String that_location = ((LocalProjectAdapter)obj).getProjectLocation().getAbsolutePath();
							
					return this_location.equals(that_location);
				}
				else
				{
					return super.equals(obj);
				}
			}
		}
		
		@Override
		public int hashCode() 
		{
			return fHashCode;
		}
	}
	
}
