package com.obbebex.ite.model.project.util;

import com.obbebex.ite.model.project.api.Project;

/**
 * Helper class to create map for a given object class. Every project can only
 * have one entry.
 * 
 * @param <T>
 *            The object class.
 */
public interface ProjectMap<T> {

	/**
	 * Returns the value for the given project. If non exists, creates one.
	 * 
	 * @param project
	 *            The project to get the data from.
	 * 
	 * @return Returns the (new) value. Never {@code null}
	 */
	T get(Project project);

	/**
	 * Returns the value for the given project. If non exists, creates one.
	 * 
	 * @param projectId
	 *            The project id.
	 * 
	 * @return Returns the (new) value.
	 */
	T get(long projectId);

	/**
	 * Notifies that the given project will be deleted on the server.
	 * 
	 * @param project
	 *            The project.
	 */
	void notifyDelete(Project project);

	/**
	 * Notifies that the given project will be closed.
	 * 
	 * @param project
	 *            The project.
	 */
	void notifyClose(Project project);

	/**
	 * The object factory for the map.
	 * 
	 * @param <T>
	 *            Type of object.
	 */
	interface ObjectFactory<T> {

		/**
		 * Creates a new object.
		 * 
		 * @param project
		 *            The project.
		 * @return Returns the created object.
		 */
		T create(Project project);
	}

}
