/*
 * Stand-in for the ITE server: the embedded server of local projects.
 */
package com.obbebex.ite.embedded.server;

import com.obbebex.ite.model.common.api.exception.IteException;
import com.obbebex.ite.model.project.api.ControllerAccess;
import com.obbebex.ite.model.project.api.LocalControllerAccess;
import com.obbebex.ite.model.project.api.Project;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * Serves the controllers of local projects. The data of a local project is kept in its edb folder
 * (the folder the model passes, e.g. &lt;location&gt;/edb) and is there again after a restart. The
 * user is the one who runs the program.
 */
final class LocalControllerAccessImpl implements LocalControllerAccess {

	/** The folder in a project's location that holds the project's server data. */
	static final String EDB_FOLDER = "edb";

	private final ServerSettings settings;

	private final Map<File, ControllerAccess> accesses = new HashMap<File, ControllerAccess>();

	/**
	 * The controllers of one folder.
	 */
	private static final class FolderAccess implements ControllerAccess {

		private final ControllerSet controllers;

		private FolderAccess(ControllerSet controllers) {
			this.controllers = controllers;
		}

		/**
		 * @return the controller, or null if the stand-in server serves none of this type.
		 */
		@Override
		public <T> T getController(Class<T> controllerClass) throws IteException {
			return controllers.get(controllerClass);
		}

		@Override
		public <T> T getSafeController(Class<T> controllerClass) {
			T controller = controllers.get(controllerClass);
			if (controller == null) {
				throw new IllegalArgumentException("Unknown controller: " + controllerClass);
			}
			return controller;
		}
	}

	LocalControllerAccessImpl(ServerSettings settings) {
		this.settings = settings;
	}

	@Override
	public ControllerAccess getControllerAccess(Project project) {
		return getControllerAccess(new File(project.getProjectLocation(), EDB_FOLDER));
	}

	@Override
	public synchronized ControllerAccess getControllerAccess(File projectFolder) {
		File folder = Store.canonical(projectFolder);
		ControllerAccess access = accesses.get(folder);
		if (access == null) {
			access = new FolderAccess(new ControllerSet(folder, UserContext.forLocal(), settings.getVersion()));
			accesses.put(folder, access);
		}
		return access;
	}

	/**
	 * Closes the store of the folder. The model passes either the edb folder or the project
	 * location holding it, so both are closed.
	 */
	@Override
	public synchronized void closeControllerAccess(File projectFolder) {
		File folder = Store.canonical(projectFolder);
		File edbFolder = Store.canonical(new File(projectFolder, EDB_FOLDER));
		accesses.remove(folder);
		accesses.remove(edbFolder);
		Store.close(folder);
		Store.close(edbFolder);
	}
}
