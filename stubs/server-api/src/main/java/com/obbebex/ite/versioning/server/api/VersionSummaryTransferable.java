/*
 * Stand-in for the ITE server's API: the summary of the versions of one element type in a project.
 */
package com.obbebex.ite.versioning.server.api;

import java.util.Set;

/**
 * The ids and times of all versions of the elements of one type in a project. The time of a
 * version is the later of its version date and modification date, in milliseconds since the
 * epoch.
 *
 * @param <T>
 *            the version transferable type the summary is about
 */
public interface VersionSummaryTransferable<T extends VersionTransferable> {

	Set<Long> getAllElementIds();

	Set<Long> getAllVersionIds();

	/**
	 * @return the latest time of all versions, or null if there is none.
	 */
	Long getLatestTimestamp();

	/**
	 * @return the time of the version, or null for an unknown version.
	 */
	Long getTimestamp(long versionId);
}
