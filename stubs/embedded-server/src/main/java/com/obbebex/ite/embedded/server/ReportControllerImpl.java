/*
 * Stand-in for the ITE server: the controller of the report metadata of the projects.
 */
package com.obbebex.ite.embedded.server;

import com.obbebex.ite.reporting.server.api.ReportController;
import com.obbebex.ite.reporting.server.api.ReportMetadataTransferable;

import java.io.File;
import java.io.Serializable;

/**
 * Keeps the report metadata (project number and department) of each project.
 */
final class ReportControllerImpl extends StoreController implements ReportController {

	/**
	 * The report metadata of a project.
	 */
	static final class ReportMetadataRecord implements ReportMetadataTransferable, Serializable {

		private static final long serialVersionUID = 1L;

		private final long projectId;
		private final int projectNumber;
		private final String department;
		private final long modificationDate;

		ReportMetadataRecord(long projectId, int projectNumber, String department, long modificationDate) {
			this.projectId = projectId;
			this.projectNumber = projectNumber;
			this.department = department;
			this.modificationDate = modificationDate;
		}

		@Override
		public long getProjectId() {
			return projectId;
		}

		@Override
		public int getProjectNumber() {
			return projectNumber;
		}

		@Override
		public String getDepartment() {
			return department;
		}

		@Override
		public long getModificationDate() {
			return modificationDate;
		}
	}

	ReportControllerImpl(File folder, UserContext context) {
		super(folder, context);
	}

	@Override
	public ReportMetadataTransferable getReportMetadata(long projectId) {
		Store store = store();
		synchronized (store) {
			getProject(store, projectId);
			ReportMetadataRecord metadata = store.getData().reportMetadata().get(projectId);
			return metadata != null ? metadata : new ReportMetadataRecord(projectId, 0, "", 0);
		}
	}

	@Override
	public ReportMetadataTransferable setReportMetadata(long projectId, int projectNumber, String department) {
		Store store = store();
		synchronized (store) {
			getProject(store, projectId);
			ReportMetadataRecord metadata = new ReportMetadataRecord(projectId, projectNumber,
					department != null ? department : "", System.currentTimeMillis());
			store.getData().reportMetadata().put(projectId, metadata);
			store.addHistory(projectId, user(), "Report metadata changed", ref(PROJECT_CLASS, projectId));
			store.save();
			return metadata;
		}
	}

	@Override
	public void deleteReportMetadata(long projectId) {
		Store store = store();
		synchronized (store) {
			if (store.getData().reportMetadata().remove(projectId) != null) {
				store.save();
			}
		}
	}
}
