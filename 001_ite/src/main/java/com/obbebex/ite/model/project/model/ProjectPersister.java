package com.obbebex.ite.model.project.model;

import com.obbebex.ite.model.project.logic.LocalProjectCache;

import java.io.File;

/**
 * A project persister.
 * 
 */
public interface ProjectPersister {

	/**
	 * Persists the projects of the given cache.
	 * 
	 * @param localProjectCache
	 *            The {@link LocalProjectCache}.
	 */
	void persist(LocalProjectCache localProjectCache);

	/**
	 * Loads all elements.
	 * 
	 * @param localProjectCache
	 *            The {@link LocalProjectCache}.
	 */
	void load(LocalProjectCache localProjectCache);

	/**
	 * Replaces the file with the given parameter.
	 * 
	 * @param newFile
	 *            New file to persist to.
	 */
	void replaceFile(File newFile);

	/**
	 * Returns the file the projects are persisted to.
	 * 
	 * @return Returns the file.
	 */
	File getFile();
}
