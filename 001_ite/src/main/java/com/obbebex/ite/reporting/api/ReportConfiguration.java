package com.obbebex.ite.reporting.api;

/**
 * The configuration of a report.
 */
public interface ReportConfiguration {

	/**
	 * Returns the report this configuration belongs to.
	 * 
	 * @return the report
	 */
	TechInfReport getReport();

}
