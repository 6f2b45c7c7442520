/*
 * Supplies the workspace directory and the model workspace, connections and projects file
 * locations.
 */
package com.obbebex.ite.model.common.api.service;

import java.io.File;

public interface WorkspaceLocationService {
	public File getWorkspaceLocation();

	public File getModelWorkspace();

	public File getConnectionsFile();

	public File getProjectsFile();
}
