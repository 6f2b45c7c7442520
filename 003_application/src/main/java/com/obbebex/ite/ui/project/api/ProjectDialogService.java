package com.obbebex.ite.ui.project.api;

import com.obbebex.ite.model.common.api.exception.MissingRightException;
import com.obbebex.ite.model.project.api.Project;
import com.obbebex.ite.model.project.api.ProjectService;

import org.eclipse.swt.widgets.Shell;

/**
 * OSGi service by which a partner program (the one run with enableTessyMode) supplies its own
 * project dialogs and project handling to the project dialog. Without it the built-in dialogs are
 * used.
 */
public interface ProjectDialogService {

	/**
	 * Returns the dialog for a new project, or null when no project is to be created.
	 */
	INewProjectDialog getNewPojectDialog(Shell shell, String title, String name, String description,
			boolean isLocal);

	/**
	 * Stores on the new project what the partner's dialog asked for beyond name, description and
	 * location.
	 */
	void saveAdditionalAttributes(INewProjectDialog dialog, Project project) throws MissingRightException;

	/**
	 * Removes the partner's data of a project that is being deleted.
	 */
	void deleteProject(Project project) throws MissingRightException;

	/**
	 * Lets the user choose an existing project on this machine.
	 * 
	 * @return its location, or null when none was chosen
	 */
	String selectProject(Shell shell, ProjectService projectService);

	/**
	 * The name of the project at the location.
	 */
	String getProjectName(String projectLocation, ProjectService projectService);

	/**
	 * Adds the project at the location to the local projects.
	 */
	void importProject(String projectLocation, ProjectService projectService);
}
