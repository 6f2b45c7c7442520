/*
 * Manages local and remote projects, covering listing, creating, importing, removing, renaming,
 * describing, opening, closing and deleting them. It also tracks the current local project.
 * Creating remote projects, renaming, describing and deleting declare MissingRightException, and
 * the two role queries let callers check permissions first. The service is also an IteEventSource.
 */
package com.obbebex.ite.model.project.api;

import com.obbebex.ite.model.common.api.event.IteEventSource;
import com.obbebex.ite.model.common.api.exception.MissingRightException;

import java.io.File;
import java.io.IOException;
import java.util.List;

public interface ProjectService extends IteEventSource {
	
	public static final String PROPERTY_CURRENT_LOCAL_PROJECT = "com.obbebex.ite.application.helper.ProjectHelper.currentProject";

	List<? extends Project> getLocalProjects();
	
	Project createLocalProject(ProjectType type, String name, File location);
	
	void removeLocalProject(String name);
	
	Project createRemoteProject(ProjectType type, String name) throws MissingRightException;
	
	List<? extends Project> getRemoteProjects();
	
	void setName(final Project project, final String name) throws MissingRightException;
	
	void setDescription(final Project project, final String description) throws MissingRightException;
	
	void close(final Project project);
	
	void open(final Project project);
	
	void delete(final Project project) throws MissingRightException;
	
	boolean isUserAllowedToModifyRemoteProjects();
	
	boolean hasUserProjectManagerRole();
	
	long getServerId(Project project);
	
	boolean areLocalProjectsAvailable();
	
	long getNextLocalProjectId();
	
	boolean existsLocalProject(final String projectName);
	
	/**
	 * Failures while reading the import folder surface as IOException.
	 */
	Project importProjectFolder(File importFolder) throws IOException;
	
	Project getCurrentLocalProject();
	
	void setCurrentLocalProject(Project project);
	
}
