package com.obbebex.ite.reporting.logic;

import com.obbebex.ite.common.util.progress.ProgressCallback;
import com.obbebex.ite.common.util.progress.ProgressHelper;
import com.obbebex.ite.model.common.api.async.SynchronizeTimestamp;
import com.obbebex.ite.model.common.api.event.ReloadEvent;
import com.obbebex.ite.model.common.api.service.ServiceLookup;
import com.obbebex.ite.model.common.impl.async.AbstractImmediateAsyncManager;
import com.obbebex.ite.model.event.util.EventFactory;
import com.obbebex.ite.model.event.util.EventSourceSupport;
import com.obbebex.ite.model.project.api.Project;
import com.obbebex.ite.reporting.api.ReportMetadata;
import com.obbebex.ite.reporting.server.api.ReportController;
import com.obbebex.ite.reporting.server.api.ReportMetadataTransferable;

/**
 * Holds the report metadata of one project as read from the project's server; a change is sent
 * to the server at once. Registered with the async cache service once used, it reads the metadata
 * again periodically (see {@link AbstractImmediateAsyncManager}) and reports a change made by
 * others as a reload event.
 */
public class ReportMetadataManager extends AbstractImmediateAsyncManager {

	private final EventSourceSupport eventSupport;

	private final ReportMetadataAdapter metadata;

	private volatile ReportMetadataTransferable transferable;

	public ReportMetadataManager(ServiceLookup serviceLookup, EventSourceSupport eventSupport, Project project) {
		super(serviceLookup, project);
		this.eventSupport = eventSupport;
		this.metadata = new ReportMetadataAdapter(this);
	}

	private ReportController getController() {
		return controllerAccess.getSafeController(ReportController.class);
	}

	protected ReportMetadata getMetadata() {
		checkInitialized();
		return metadata;
	}

	protected ReportMetadataTransferable getTransferable() {
		checkInitialized();
		return transferable;
	}

	/**
	 * Stores both values on the server and fires a property change of the named property.
	 */
	protected void setMetadata(int projectNumber, String department, String propertyName, Object value) {
		transferable = getController().setReportMetadata(projectId, projectNumber, department);
		eventSupport.fireEvent(EventFactory.createPropertyChangeEvent(metadata, propertyName, value));
	}

	@Override
	public String getElementName() {
		return "Report Metadata";
	}

	@Override
	public Class<?> getElementClass() {
		return ReportMetadata.class;
	}

	@Override
	protected void initializeData(ProgressCallback callback) {
		ProgressHelper progress = new ProgressHelper(callback, getElementName(), 1);
		transferable = getController().getReportMetadata(projectId);
		progress.finish();
	}

	@Override
	protected void reloadData(ProgressCallback callback, SynchronizeTimestamp timestamp) {
		ProgressHelper progress = new ProgressHelper(callback, getElementName(), 1);
		ReportMetadataTransferable loaded = getController().getReportMetadata(projectId);
		if (loaded.getModificationDate() > transferable.getModificationDate()) {
			transferable = loaded;
			eventSupport.fireEvent(
					EventFactory.createReloadEvent(ReportMetadata.class, ReloadEvent.ReloadType.UPDATE, metadata, false));
		}
		progress.finish();
	}
}
