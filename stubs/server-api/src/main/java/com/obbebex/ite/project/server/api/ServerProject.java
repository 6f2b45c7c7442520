/*
 * Stand-in for the ITE server's API: the transferable of a project held by the server.
 */
package com.obbebex.ite.project.server.api;

/**
 * A project as the server holds it.
 */
public interface ServerProject {

	/**
	 * @return the server id of the project.
	 */
	long getId();

	String getProjectName();

	String getProjectDescription();

	/**
	 * @return the id of the project type the project was created with.
	 */
	String getProjectTypeId();
}
