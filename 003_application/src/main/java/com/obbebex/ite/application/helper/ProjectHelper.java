/*
 * Holds the application-wide current Project in a lazily created singleton and offers two ways to
 * choose it: by name from the local or remote project list, or through an open-project dialog.
 * After a dialog choice outside enableTessyMode, it may create missing project attributes and copy
 * two attribute values into system properties. PreloadHelper reads the selection through
 * getCurrentProject to decide what to preload.
 */
package com.obbebex.ite.application.helper;

import com.obbebex.ite.application.Activator;
import com.obbebex.ite.application.dialog.OpenProjectDialog;
import com.obbebex.ite.common.util.BundleContextHelper;
import com.obbebex.ite.model.common.api.exception.MissingRightException;
import com.obbebex.ite.model.common.api.service.IdService;
import com.obbebex.ite.model.common.api.service.IdServiceRegister;
import com.obbebex.ite.model.project.api.Attribute;
import com.obbebex.ite.model.project.api.Project;
import com.obbebex.ite.model.project.api.ProjectService;
import com.obbebex.ite.model.server.api.ServerConnection;
import com.obbebex.ite.model.server.api.ServerService;

import java.util.List;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Monitor;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.PlatformUI;
import org.osgi.framework.BundleContext;

public class ProjectHelper {

	/**
	 * Volatile so the unsynchronized first read in getInstance sees a fully constructed instance.
	 */
	private static volatile ProjectHelper instance;

	private Project currentProject;

	public Project getCurrentProject() {
		return currentProject;
	}

	public boolean setCurrentProject(String projectName, boolean isLocalProject) {
		// A null name returns false before any service state is touched.
		if (projectName == null) return false;

		BundleContext bundleContext =Activator.getDefault().getBundle().getBundleContext();
		ProjectService projectService = (ProjectService) BundleContextHelper .lookupService(bundleContext, ProjectService.class);
		List<? extends Project> projects = null;

		// The current local project is cleared before searching, so a remote selection or a failed
		// lookup leaves the service with none, while currentProject keeps its previous value.
		projectService.setCurrentLocalProject(null);

		if (isLocalProject) {
			projects = projectService.getLocalProjects();
		} else {
			projects = projectService.getRemoteProjects();
		}

		for (Project p : projects) {
			// Matching ignores case; if two names differ only in case, the first one in the list
			// wins.
			if (p.getName().equalsIgnoreCase(projectName)) {
				currentProject = p;
				if (isLocalProject) {
					projectService.setCurrentLocalProject(p);
				}
				return true;
			}
		}

		return false;
	}

	private ProjectHelper() {
		initServices();
	}

	private void initServices() {
	}

	/**
	 * @return the singleton instance of project helper
	 */
	public static ProjectHelper getInsstance(){
		return getInstance();
	}
	
	/**
	 * @return the singleton instance of project helper
	 */
	public static ProjectHelper getInstance() {
		{
			// Fast path: the volatile field is read once into a local, and no lock is taken once
			// the instance exists.
			ProjectHelper instance = ProjectHelper.instance;
			if (instance != null) { 
				return instance;
			}
		}
		synchronized (ProjectHelper.class) {
			// Checked again under the class lock so that two threads arriving together create only
			// one instance.
			if (instance == null) {
				instance = new ProjectHelper();
			}
			return instance;
		}
	}

	/**
	 * @param isStartup
	 *            true if this dialog would be shown at the startup of the whole
	 *            system
	 * @return true if a project has been selected, otherwise false. If the
	 *         dialog is cancelled at startup, the workbench, if it runs, is closed.
	 */
	public boolean showProjectDialog(boolean isStartup, boolean isLocalLogin, Shell shell) {
		// parseBoolean accepts "true" in any letter case; a missing property defaults to false.
		Boolean tessyMode = Boolean.parseBoolean(System.getProperty("enableTessyMode", "false"));
		OpenProjectDialog openProjectDialog = new OpenProjectDialog(shell, getServerAndPort());
		
		 // Centres the shell on the primary monitor, e.g. monitor x=0, width 1920 and shell width
		 // 800 give x = 0 + (1920 - 800) / 2 = 560.
		 if (isStartup && !tessyMode) {
			Monitor primary = shell.getDisplay().getPrimaryMonitor();
			Rectangle bounds = primary.getBounds();
			Rectangle rect = shell.getBounds();
			
			int x = bounds.x + (bounds.width - rect.width) / 2;
			int y = bounds.y + (bounds.height - rect.height) / 2;
			
			shell.setLocation(x, y);
			shell.layout();
		}
		
		int result = openProjectDialog.open();
		if (result == Dialog.OK ) {
			currentProject = openProjectDialog.getSelectedProject();
			// Outside enableTessyMode the attributes are checked and the service's current local
			// project is not changed here; in that mode the check is skipped and the selection is
			// registered as the current local project instead.
			if (!tessyMode) {
				checkProjectAttributes( currentProject);
			} else {
				BundleContext bundleContext = Activator.getDefault().getBundle().getBundleContext();
				ProjectService projectService = (ProjectService) BundleContextHelper .lookupService(bundleContext, ProjectService.class);
				projectService.setCurrentLocalProject(currentProject);
			}
			return true;
		} else if (isStartup && PlatformUI.isWorkbenchRunning()) {
			PlatformUI.getWorkbench().close();
		}

		return false;
	}
	/**
	 * create project attributes if attributes are not set done yet
	 * 
	 * @param currentProject must be an initialized project
	 */
	public boolean checkProjectAttributes( Project currentProject ){
		boolean changed = false;
		if(currentProject != null){
			// svn attribute
			 
			Attribute svnLoginUser = currentProject.getProjectAttributeByName("svnUser");
			Attribute svnLoginPwd = currentProject.getProjectAttributeByName("svnPwd");
			Attribute svnRepoPath = currentProject.getProjectAttributeByName("svnRepositoryPath");
			Attribute svnRepoFolder = currentProject.getProjectAttributeByName("svnProgramFolder");

			// Each missing attribute is created only for users with the project manager role; for
			// other users it stays missing, and that attribute does not set changed.
			if( svnLoginUser == null && ServiceHelper.getProjectService().hasUserProjectManagerRole() ){
				try {
					currentProject.createProjectAttribute(Attribute.Type.STRING, "svnUser");
				} catch (MissingRightException e) {
					e.printStackTrace();
				}
				changed = true;
			}
			if( svnLoginPwd == null && ServiceHelper.getProjectService().hasUserProjectManagerRole() ){
				try {
					currentProject.createProjectAttribute(Attribute.Type.STRING, "svnPwd");
				} catch (MissingRightException e) {
					e.printStackTrace();
				}
				changed = true;
			}
			if( svnRepoPath == null && ServiceHelper.getProjectService().hasUserProjectManagerRole() ){
				try {
					currentProject.createProjectAttribute(Attribute.Type.STRING, "svnRepositoryPath");
				} catch (MissingRightException e) {
					e.printStackTrace();
				}
				changed = true;
			}
			if( svnRepoFolder == null && ServiceHelper.getProjectService().hasUserProjectManagerRole() ){
				try {
					currentProject.createProjectAttribute(Attribute.Type.STRING, "svnProgramFolder");
				} catch (MissingRightException e) {
					e.printStackTrace();
				}
				changed = true;
			}
			
			//Info Panel Time Event attribute
			Attribute att = currentProject.getProjectAttributeByName("Logbook Time Entries");
			if(  att != null){
				Object v = att.getValue();
				// A null attribute value is published as an empty string.
				System.setProperty("LogbookTimeEventTypes", v != null ? v.toString(): "");				
			} else { // create a new project attribute
				// When the attribute is missing and the user lacks the role, the system property
				// is not touched and keeps any value set earlier in this JVM.
				if( ServiceHelper.getProjectService().hasUserProjectManagerRole() ){ 
					System.setProperty("LogbookTimeEventTypes", "");	
					try {
						currentProject.createProjectAttribute(Attribute.Type.STRING, "Logbook Time Entries");
					} catch (MissingRightException e) {
						e.printStackTrace();
					}
					if( !changed ){
						changed = true;
					}	
				}
				
			}
			//Suspicious Flag Viewer Attribute
			Attribute att_showSuspForClosedTRs = currentProject.getProjectAttributeByName("show_suspicious_flag_at_closed_test_run");
			if(  att_showSuspForClosedTRs != null){
				Object v = att_showSuspForClosedTRs.getValue();
				System.setProperty("show_suspicious_flag_at_closed_test_run", v != null ? v.toString(): "");				
			} else { // create a new project attribute
				if( ServiceHelper.getProjectService().hasUserProjectManagerRole() ){ 
					// The property and the new attribute both default to "true"; if
					// createProjectAttribute returns null, only the property is set.
					System.setProperty("show_suspicious_flag_at_closed_test_run", "true");	
					try {
						Attribute a = currentProject.createProjectAttribute(Attribute.Type.STRING, "show_suspicious_flag_at_closed_test_run");
						if( a!= null){
							a.setValue("true");
						}
					} catch (MissingRightException e) {
						e.printStackTrace();
					}
					if( !changed ){
						changed = true;
					}	
				}				
			}		
		}
		return changed;
	}
	

	private String getServerAndPort(){
		ServerService serverService  = ServiceHelper.getServerService();
		if(serverService != null ){
			ServerConnection connection = serverService.getOpenConnection();
					
			if( connection != null ){
				// For host srv and port 8080 this yields "srv", Port:8080 with the quotes
				// included; null is returned when there is no server service or no open
				// connection.
				String t =  "\"" + connection.getHostName() + "\""+", Port:"+ connection.getHostPort();
				return t;				
			}
		}
		return null;
	}
	
	public String getCurrentProjectName(){
		// A dash stands in for the name when no project is selected.
		return currentProject != null?  currentProject.getName() : "-";
	}
	
	public long getCurrentProjectID(){
		IdServiceRegister register = ServiceHelper.getIdServiceRegister();
		IdService<Project> proSer = register.getIdService(Project.class);
		// The Long from the id service is unboxed into the long return value.
		Long id = proSer.getId(currentProject);
		return id;
	}
}
