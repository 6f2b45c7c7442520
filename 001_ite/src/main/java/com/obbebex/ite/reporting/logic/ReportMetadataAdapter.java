package com.obbebex.ite.reporting.logic;

import com.obbebex.ite.reporting.api.ReportMetadata;
import com.obbebex.ite.reporting.server.api.ReportMetadataTransferable;

/**
 * The report metadata of a project: the state its server last returned. Each setter stores the
 * value on the server at once through the {@link ReportMetadataManager} of the project.
 */
public class ReportMetadataAdapter implements ReportMetadata {

	private final ReportMetadataManager manager;

	protected ReportMetadataAdapter(ReportMetadataManager manager) {
		this.manager = manager;
	}

	@Override
	public int getProjectNumber() {
		return manager.getTransferable().getProjectNumber();
	}

	@Override
	public void setProjectNumber(int projectNumber) {
		manager.setMetadata(projectNumber, getDepartment(), "projectNumber", Integer.valueOf(projectNumber));
	}

	@Override
	public String getDepartment() {
		return manager.getTransferable().getDepartment();
	}

	@Override
	public void setDepartment(String department) {
		manager.setMetadata(getProjectNumber(), department, "department", department);
	}
}
