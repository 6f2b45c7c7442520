package com.obbebex.ite.reporting.logic;

import com.obbebex.ite.model.Activator;
import com.obbebex.ite.model.common.api.async.AsyncManager;
import com.obbebex.ite.model.common.api.event.IteEventListener;
import com.obbebex.ite.model.common.api.service.BundleContextServiceLookup;
import com.obbebex.ite.model.common.api.service.ServiceLookup;
import com.obbebex.ite.model.event.util.EventSourceSupport;
import com.obbebex.ite.model.project.api.Project;
import com.obbebex.ite.model.project.api.ProjectControllerAccess;
import com.obbebex.ite.model.project.api.ProjectExtension;
import com.obbebex.ite.model.project.api.ProjectExtensionService;
import com.obbebex.ite.model.project.util.ProjectMap;
import com.obbebex.ite.model.project.util.ProjectMapFactory;
import com.obbebex.ite.reporting.api.ReportMetadata;
import com.obbebex.ite.reporting.api.TechInfReportService;
import com.obbebex.ite.reporting.server.api.ReportController;

import java.util.Collections;
import java.util.List;

/**
 * The report service, a Declarative Services component. It keeps one
 * {@link ReportMetadataManager} per project, which holds the project's report metadata as read from
 * the project's server. It is also a project extension: the metadata of a deleted project is
 * deleted, the manager of a closed project is dropped.
 */
public class TechInfReportServiceImpl implements TechInfReportService, ProjectExtension {

	private final ServiceLookup serviceLookup;
	private final EventSourceSupport eventSupport;
	private final ProjectMap<ReportMetadataManager> managerMap;

	public TechInfReportServiceImpl() {
		serviceLookup = new BundleContextServiceLookup(Activator.getBundleContext());
		eventSupport = new EventSourceSupport();
		managerMap = ProjectMapFactory.createProjectMap(serviceLookup,
				new ProjectMap.ObjectFactory<ReportMetadataManager>() {
					@Override
					public ReportMetadataManager create(Project project) {
						return new ReportMetadataManager(serviceLookup, eventSupport, project);
					}
				});
		serviceLookup.getSafeService(ProjectExtensionService.class).registerProjectExtension(this);
	}

	@Override
	public ReportMetadata getReportMetadata(Project project) {
		return managerMap.get(project).getMetadata();
	}

	@Override
	public List<? extends AsyncManager> getAsyncManager(Project project) {
		return Collections.singletonList(managerMap.get(project));
	}

	// ----------------------------------------------------------------------- //
	// ProjectExtension
	// ----------------------------------------------------------------------- //

	@Override
	public String getName() {
		return "ite.report.model";
	}

	@Override
	public void deleteProject(Project project) {
		ReportMetadataManager manager = managerMap.get(project);
		serviceLookup.getSafeService(ProjectControllerAccess.class).getSafeController(project, ReportController.class)
				.deleteReportMetadata(manager.getProjectId());
		manager.close();
		managerMap.notifyDelete(project);
	}

	@Override
	public List<String> getDependentExtensions() {
		return Collections.emptyList();
	}

	@Override
	public void projectClosed(Project project) {
		managerMap.get(project).close();
		managerMap.notifyClose(project);
	}

	// ----------------------------------------------------------------------- //
	// IteEventSource
	// ----------------------------------------------------------------------- //

	@Override
	public void addEventListener(IteEventListener eventListener) {
		eventSupport.addEventListener(eventListener);
	}

	@Override
	public void removeEventListener(IteEventListener eventListener) {
		eventSupport.removeEventListener(eventListener);
	}

	@Override
	public boolean areEventsEnabled() {
		return eventSupport.areEventsEnabled();
	}

	@Override
	public void disableEvents() {
		eventSupport.disableEvents();
	}

	@Override
	public void enableEvents() {
		eventSupport.enableEvents();
	}
}
