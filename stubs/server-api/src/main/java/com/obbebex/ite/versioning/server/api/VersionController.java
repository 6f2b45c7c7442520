/*
 * Stand-in for the ITE server's API: the common part of the controllers of versioned elements.
 */
package com.obbebex.ite.versioning.server.api;

import java.util.List;

/**
 * Reads the versions of the elements of one type. The time of a version is the later of its
 * version date and modification date, in milliseconds since the epoch.
 *
 * @param <T>
 *            the version transferable type of the elements
 */
public interface VersionController<T extends VersionTransferable> {

	/**
	 * @return the summary of the project's versions, or null if the project is not accessible.
	 */
	VersionSummaryTransferable<T> getSummary(long projectId);

	/**
	 * Loads one page of versions, ordered by time.
	 *
	 * @param after
	 *            only versions with a later time are returned; null returns from the start
	 * @param maxResultCount
	 *            the most versions returned
	 * @param latestOnly
	 *            true returns only the latest version of each element that is not deleted
	 */
	List<? extends T> loadVersions(long projectId, Long after, int maxResultCount, boolean latestOnly);

	/**
	 * @return the latest version of the element, also of a deleted one.
	 */
	T loadLatestVersion(long elementId);

	/**
	 * @return the version or null if the server holds none with this id.
	 */
	T loadVersion(long versionId);

	/**
	 * @return all versions of the element.
	 */
	List<? extends T> loadElement(long elementId);

	/**
	 * @return the version data of all versions of the element.
	 */
	List<? extends VersionMetaData> getElementVersionMetaData(long elementId);
}
