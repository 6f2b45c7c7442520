package com.obbebex.ite.reporting.api;

import com.obbebex.ite.model.common.api.async.AsyncService;
import com.obbebex.ite.model.project.api.Project;

/**
 * The service that manages the reports of a project ({@link TechInfReport} and its kinds) and
 * their {@link ReportMetadata}. Its async manager (of the metadata) is preloaded with the project,
 * and it fires the model events of the metadata (property change) to its listeners.
 */
public interface TechInfReportService extends AsyncService {

	/**
	 * Returns the report metadata of the given project.
	 * 
	 * @param project the project
	 * @return the metadata of the project
	 */
	ReportMetadata getReportMetadata(Project project);

}
