package com.obbebex.ite.reporting.logic;

import com.obbebex.ite.model.project.api.Project;
import com.obbebex.ite.model.project.api.ProjectExtensionService;
import com.obbebex.ite.model.project.util.AbstractProjectMapService;
import com.obbebex.ite.reporting.api.ReportMetadata;
import com.obbebex.ite.reporting.api.TechInfReportService;
import com.obbebex.ite.reporting.server.api.ReportController;

/**
 * The report service, a Declarative Services component. It keeps one
 * {@link ReportMetadataManager} per project, which holds the project's report metadata as read from
 * the project's server. It is also a project extension: the metadata of a deleted project is
 * deleted, the manager of a closed project is dropped.
 */
public class TechInfReportServiceImpl extends AbstractProjectMapService<ReportMetadataManager> implements
		TechInfReportService {

	public TechInfReportServiceImpl() {
		super("ite.report.model");
		serviceLookup.getSafeService(ProjectExtensionService.class).registerProjectExtension(this);
	}

	@Override
	public ReportMetadata getReportMetadata(Project project) {
		return managerMap.get(project).getMetadata();
	}

	@Override
	protected ReportMetadataManager createManager(Project project) {
		return new ReportMetadataManager(serviceLookup, getEventSupport(), project);
	}

	@Override
	protected void deleteProject(Project project, ReportMetadataManager manager) {
		getController(project, ReportController.class).deleteReportMetadata(manager.getProjectId());
		manager.close();
	}

	@Override
	protected void closeManager(ReportMetadataManager manager) {
		manager.close();
	}
}
