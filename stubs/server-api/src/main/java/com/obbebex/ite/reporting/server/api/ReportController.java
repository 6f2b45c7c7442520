/*
 * Stand-in for the ITE server's API: the controller of the report metadata of the projects.
 */
package com.obbebex.ite.reporting.server.api;

/**
 * Reads and stores the report metadata (project number and department) kept with a project.
 */
public interface ReportController {

	/**
	 * @return the metadata of the project; number 0 and an empty department if none is stored yet.
	 */
	ReportMetadataTransferable getReportMetadata(long projectId);

	/**
	 * @return the metadata as the server holds it afterwards.
	 */
	ReportMetadataTransferable setReportMetadata(long projectId, int projectNumber, String department);

	void deleteReportMetadata(long projectId);
}
