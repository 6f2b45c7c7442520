package com.obbebex.ite.model.project.util;

import com.obbebex.ite.model.project.api.Project;

/**
 * Helper for project based roles of the current user.
 * 
 */
public interface HasRoleHelper {

	/**
	 * Returns if the current user has a role for a project.
	 * 
	 * @param project
	 *            The project.
	 * @return Returns {@code true} if the current user has the role.
	 */
	boolean hasRole(Project project);

}
