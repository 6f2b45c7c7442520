package com.obbebex.ite.model.tests;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.obbebex.ite.model.project.api.AirbusProjectType;
import com.obbebex.ite.model.project.api.Project;
import com.obbebex.ite.model.project.api.ProjectService;
import com.obbebex.ite.reporting.api.ReportMetadata;
import com.obbebex.ite.reporting.api.TechInfReportService;

import org.junit.jupiter.api.Test;

/**
 * The report metadata of a project through the report service of the running model, kept by the
 * embedded server in the project's folder.
 */
public class TechInfReportServiceTest extends ModelTest {

	@Test
	void keepsReportMetadataWithTheProject() throws Exception {
		Project project = model.getService(ProjectService.class).createLocalProject(AirbusProjectType.getInstance(),
				"Reported", folder.resolve("projects/reported").toFile());
		ReportMetadata metadata = model.getService(TechInfReportService.class).getReportMetadata(project);
		assertEquals("", metadata.getDepartment());
		// As the project attributes preference page saves them.
		metadata.setProjectNumber(4711);
		metadata.setDepartment("Test Department");

		model.restartModel();
		project = model.getService(ProjectService.class).getLocalProjects().get(0);
		metadata = model.getService(TechInfReportService.class).getReportMetadata(project);
		assertEquals(4711, metadata.getProjectNumber());
		assertEquals("Test Department", metadata.getDepartment());
	}
}
