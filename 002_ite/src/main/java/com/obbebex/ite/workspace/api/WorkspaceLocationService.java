/*
 * Declares how callers find workspace locations: the workspace and model workspace folders, a
 * local cache directory, and the connections and projects files, with constants holding their
 * names.
 */
package com.obbebex.ite.workspace.api;

import java.io.File;

public interface WorkspaceLocationService {
    public static final String MODEL_WS_FOLDER = "modelworkspace";
    public static final String CONNECTIONS_FILE_NAME = "connections.xml";
    public static final String PROJECTS_FILE_NAME = "projects.xml";

    public File getWorkspaceLocation();
    public File getModelWorkspace();
    public File getLocalCacheDirectory();

    public File getConnectionsFile();

    public File getProjectsFile();

    public void initLocalCacheDirectory(File localCachedDirectory)throws IllegalStateException;
}
