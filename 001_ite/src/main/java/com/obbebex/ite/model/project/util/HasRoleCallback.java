package com.obbebex.ite.model.project.util;

import com.obbebex.ite.model.project.api.Project;

/**
 * Callback for HasRole.
 */
public interface HasRoleCallback {

	/**
	 * Returns if a user has the given role.
	 * 
	 * @param project
	 *            The project.
	 * @return Returns {@code true} if the user has the role. {@code false}
	 *         otherwise.
	 */

	boolean loadHasRole(Project project);

}
