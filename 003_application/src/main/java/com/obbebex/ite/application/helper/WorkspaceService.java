/*
 * Holds the workspace root as a set-once value and derives the model workspace files from it.
 * initWorkspace must run first: it records the Eclipse workspace root location, makes sure the
 * modelworkspace folder exists on disk and sets the logging.InFile system property. Before that,
 * getWorkspaceLocation and every getter built on it throw IllegalStateException.
 */
package com.obbebex.ite.application.helper;

import com.obbebex.ite.application.Activator;
import com.obbebex.ite.common.util.NullSafeHelper;
import com.obbebex.ite.model.common.api.service.WorkspaceLocationService;

import java.io.File;

import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IWorkspace;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Path;

/**
 * A service to provide workspace file references.
 * The model workspace folder is workspace/modelworkspace; it holds the connections,
 * projects and log files.
 */
public class WorkspaceService implements WorkspaceLocationService {

	/**
	 * Null until initWorkspace sets it; setWorkspaceLocation allows only one value.
	 */
	private File workspaceLocation = null;
	public static final String MODEL_WS_FOLDER = "modelworkspace";
	public static final String CONNECTIONS_FILE_NAME = "connections.xml";
	public static final String PROJECTS_FILE_NAME = "projects.xml";

	@Override
	public File getWorkspaceLocation() {
		if (workspaceLocation == null) {
			throw new IllegalStateException("Workspace location is not yet defined.");
		}
		return workspaceLocation;
	}

	private void setWorkspaceLocation(File file) {
		// Setting the same location again only prints a warning, so a repeated initWorkspace call
		// gets past this point; a different location after one is set throws.
		if (NullSafeHelper.equals(workspaceLocation, file)) {
			System.err.println("Warning: Workspace Location set again.");
			return;
		}
		
		if (workspaceLocation != null) {
			throw new IllegalStateException("Workspace is already defined.");
		}
		workspaceLocation = file;
	}

	public void initWorkspace() {

		IWorkspace ws = ResourcesPlugin.getWorkspace();
		IPath wsPath = ws.getRoot().getLocation();
		// Done before any folder work, so a second call with another root throws here before
		// touching the file system.
		setWorkspaceLocation(wsPath.toFile());

		String workspacepath = wsPath.toOSString();
		Activator.logINFO(IStatus.INFO, "initWorkspaceSystemProperties: workspacepath=" + workspacepath, null);
		// The check looks for "modelworkspace/tmp", but only "modelworkspace" is created when that
		// folder is missing.
		String savePath = MODEL_WS_FOLDER + File.separator + "tmp";
		IFolder existingfile = (IFolder) ws.getRoot().getFolder(new Path(savePath));

		if (!existingfile.exists()) {
			File newDir = new File(workspacepath, MODEL_WS_FOLDER);
			if (!newDir.exists()) {
				newDir.mkdirs();
			}
		}

		String logFile = workspacepath + File.separator + MODEL_WS_FOLDER + File.separator + "itemodel.log";

		// The log path becomes <workspace>/modelworkspace/itemodel.log. It is set after the folder
		// has been ensured.
		System.setProperty("logging.InFile", logFile);

	}

	@Override
	public File getModelWorkspace() {
		// Example: a workspace root /ws gives /ws/modelworkspace, and getConnectionsFile then
		// gives /ws/modelworkspace/connections.xml.
		return new File(getWorkspaceLocation(), MODEL_WS_FOLDER);
	}

	@Override
	public File getConnectionsFile() {
		return new File(getModelWorkspace(), CONNECTIONS_FILE_NAME);
	}

	@Override
	public File getProjectsFile() {
		return new File(getModelWorkspace(), PROJECTS_FILE_NAME);
	}
}
