/*
 * Stand-in for the ITE server: the part the controllers of the stand-in server share.
 */
package com.obbebex.ite.embedded.server;

import com.obbebex.ite.common.server.api.exception.ApplicationNullPointerException;
import com.obbebex.ite.embedded.server.Records.ElementReferenceRecord;
import com.obbebex.ite.embedded.server.Records.ProjectRecord;

import java.io.File;

/**
 * A controller working on the store of one folder for one user. The store is looked up on every
 * call, so a store closed meanwhile is loaded again from disk.
 */
abstract class StoreController {

	/** Class names of the server's own elements in history entries, as the client's log reads them. */
	static final String PROJECT_CLASS = "Project";
	static final String PROJECT_ATTRIBUTE_CLASS = "ProjectAttribute";
	static final String ATTRIBUTE_CLASS = "Attribute";
	static final String ATTRIBUTE_SET_CLASS = "AttributeSet";
	static final String NOTE_CLASS = "Note";

	private final File folder;

	private final UserContext context;

	StoreController(File folder, UserContext context) {
		this.folder = folder;
		this.context = context;
	}

	Store store() {
		return Store.get(folder);
	}

	UserContext getContext() {
		return context;
	}

	String user() {
		return context.getUserName();
	}

	static ApplicationNullPointerException missing(String what, long id) {
		return new ApplicationNullPointerException("The server holds no " + what + " with id " + id + ".");
	}

	/**
	 * @return the project; the caller holds the store's monitor.
	 * @throws ApplicationNullPointerException
	 *             if the store holds no such project
	 */
	static ProjectRecord getProject(Store store, long projectId) {
		ProjectRecord project = store.getData().projects.get(projectId);
		if (project == null) {
			throw missing("project", projectId);
		}
		return project;
	}

	static ElementReferenceRecord ref(String elementClass, long elementId) {
		return new ElementReferenceRecord(elementClass, elementId);
	}
}
