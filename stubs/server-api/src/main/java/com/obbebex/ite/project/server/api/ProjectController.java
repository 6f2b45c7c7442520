/*
 * Stand-in for the ITE server's API: the controller of projects and their attributes.
 */
package com.obbebex.ite.project.server.api;

import java.util.List;

/**
 * Creates, reads, changes and deletes the projects of a server and the attributes of a project.
 * Every changing call returns the state the server holds afterwards.
 */
public interface ProjectController {

	/**
	 * @param name
	 *            name of the new project
	 * @param projectTypeId
	 *            id of the project type
	 * @return the new project with its server id.
	 */
	ServerProject createProject(String name, String projectTypeId);

	List<? extends ServerProject> getProjects();

	/**
	 * @return the project or null if the server holds no project with this id.
	 */
	ServerProject getProject(long projectId);

	ServerProject setProjectName(long projectId, String name);

	ServerProject setProjectDescription(long projectId, String description);

	void deleteProject(long projectId);

	/**
	 * @return true if the logged in user may create, change and delete projects.
	 */
	boolean isUserAllowedToModifyProjects();

	/**
	 * @return the attribute or null if the server holds no attribute with this id.
	 */
	ProjectAttribute getAttribute(long attributeId);

	List<? extends ProjectAttribute> getAttributes(long projectId);

	StringAttributeTransferable createStringAttribute(long projectId, String name, String description,
			String value, String type, int flags);

	LongAttributeTransferable createLongAttribute(long projectId, String name, String description, Long value,
			String type, int flags);

	DoubleAttributeTransferable createDoubleAttribute(long projectId, String name, String description,
			Double value, String type, int flags);

	StringAttributeTransferable updateStringAttribute(long attributeId, String name, String description,
			String value, String type, long flags);

	LongAttributeTransferable updateLongAttribute(long attributeId, String name, String description, Long value,
			String type, long flags);

	DoubleAttributeTransferable updateDoubleAttribute(long attributeId, String name, String description,
			Double value, String type, long flags);

	void deleteAttribute(long attributeId);
}
