/*
 * A named plug-in that is called when projects are deleted or closed, and that lists the
 * extensions it depends on.
 */
package com.obbebex.ite.model.project.api;

import java.util.List;

public interface ProjectExtension
{

	String getName();

	void deleteProject(Project project);

	List<String> getDependentExtensions();

	void projectClosed(Project project);
}
