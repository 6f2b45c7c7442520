/*
 * Stand-in for the ITE server's API: the transferable of the report metadata of a project.
 */
package com.obbebex.ite.reporting.server.api;

/**
 * The data of a project that its reports show.
 */
public interface ReportMetadataTransferable {

	long getProjectId();

	int getProjectNumber();

	/**
	 * @return the department, an empty text if none is set.
	 */
	String getDepartment();

	/**
	 * @return the time of the last change in milliseconds since the epoch, 0 if never set.
	 */
	long getModificationDate();
}
