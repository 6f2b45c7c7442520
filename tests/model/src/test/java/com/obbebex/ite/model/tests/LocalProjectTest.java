/*
 * Exercises the life cycle of local projects and their attributes through the project service,
 * each test starting from an empty workspace in a temporary folder. Changes are made through the
 * service or the project. model.restartModel() then stops and starts the model bundle, so the
 * assertions after it read what was stored rather than what was held in memory. Project lists are
 * compared as name lists, which checks both content and order.
 */
package com.obbebex.ite.model.tests;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.obbebex.ite.model.project.api.AirbusProjectType;
import com.obbebex.ite.model.project.api.Attribute;
import com.obbebex.ite.model.project.api.Project;
import com.obbebex.ite.model.project.api.ProjectAttributes;
import com.obbebex.ite.model.project.api.ProjectService;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

/**
 * Local projects and their attributes through the project service of the running model, kept by
 * the embedded server in each project's folder and listed in the workspace's projects file.
 */
public class LocalProjectTest extends ModelTest {

	@Test
	void createsListsRenamesDescribesAndDeletesProjects() throws Exception {
		ProjectService projectService = model.getService(ProjectService.class);
		Project alpha = createLocalProject("Alpha");
		Project beta = createLocalProject("Beta");
		// The server id is saved before the rename and the restart and compared after them,
		// showing the project keeps its identity.
		long alphaId = projectService.getServerId(alpha);
		// Creating a project writes a file named after the project into its folder, here
		// Alpha.ite.
		assertTrue(new File(alpha.getProjectLocation(), "Alpha.ite").isFile());
		assertEquals(List.of("Alpha", "Beta"), names(projectService.getLocalProjects()));

		projectService.setName(alpha, "Gamma");
		projectService.setDescription(alpha, "The third");
		// After Alpha is renamed to Gamma the list comes back as Beta, Gamma, so getLocalProjects
		// orders by name, not by creation.
		assertEquals(List.of("Beta", "Gamma"), names(projectService.getLocalProjects()));

		// The projects file written by XmlProjectPersister is what a new start reads.
		assertTrue(new File(model.getWorkspace(), "modelworkspace/projects.xml").isFile());
		model.restartModel();
		projectService = model.getService(ProjectService.class);
		List<? extends Project> projects = projectService.getLocalProjects();
		assertEquals(List.of("Beta", "Gamma"), names(projects));
		// Index 1 is Gamma because the list is sorted by name; index 0, deleted below, is Beta.
		Project gamma = projects.get(1);
		assertEquals("The third", gamma.getDescription());
		assertEquals(alpha.getProjectLocation(), gamma.getProjectLocation());
		assertEquals(alphaId, projectService.getServerId(gamma));
		assertEquals(AirbusProjectType.getInstance(), gamma.getType());

		// Deleting Beta removes its folder on disk, and the restart after it shows the project is
		// no longer listed.
		projectService.delete(projects.get(0));
		assertFalse(beta.getProjectLocation().exists());
		model.restartModel();
		assertEquals(List.of("Gamma"), names(model.getService(ProjectService.class).getLocalProjects()));
	}

	@Test
	void rejectsDuplicateNamesAndProjectsInsideProjects() throws Exception {
		ProjectService projectService = model.getService(ProjectService.class);
		Project delta = createLocalProject("Delta");
		Project epsilon = createLocalProject("Epsilon");

		// A second project named Delta is refused even in a different folder, so names are unique
		// across local projects whatever their location.
		assertThrows(IllegalArgumentException.class, () -> projectService
				.createLocalProject(AirbusProjectType.getInstance(), "Delta", folder.resolve("other").toFile()));
		// The rename fails with a plain RuntimeException whose message is checked word for word,
		// and the name stays Epsilon.
		RuntimeException renamed = assertThrows(RuntimeException.class, () -> projectService.setName(epsilon, "Delta"));
		assertEquals("There is already another Project with the same name.", renamed.getMessage());
		assertEquals("Epsilon", epsilon.getName());
		// A project folder inside another project's folder is refused as well.
		assertThrows(IllegalArgumentException.class, () -> projectService
				.createLocalProject(AirbusProjectType.getInstance(), "Inner", new File(delta.getProjectLocation(), "inner")));
		// None of the refused calls left a project behind.
		assertEquals(List.of("Delta", "Epsilon"), names(projectService.getLocalProjects()));
	}

	@Test
	void keepsProjectAttributes() throws Exception {
		ProjectService projectService = model.getService(ProjectService.class);
		Project project = createLocalProject("Zeta");
		// Every new project has the attribute that switches indirect links, off.
		assertFalse(project.areIndirectLinksEnabled());
		// The value is given as the string true; after the restart areIndirectLinksEnabled reads
		// it as a boolean.
		project.getProjectAttributeByName(ProjectAttributes.ENABLE_INDIRECT_LINKS).setValue("true");
		// Each attribute type keeps its own value type: NUMBER as Long, FLOAT as Double, and URL
		// set from a string and compared below through toString.
		Attribute number = project.createProjectAttribute(Attribute.Type.NUMBER, "number");
		number.setValue(Long.valueOf(4711));
		number.setDescription("Project number");
		project.createProjectAttribute(Attribute.Type.FLOAT, "budget").setValue(Double.valueOf(2.5));
		project.createProjectAttribute(Attribute.Type.URL, "site").setValue("http://localhost/zeta");

		model.restartModel();
		project = selectLocalProject("Zeta");
		assertTrue(project.areIndirectLinksEnabled());
		number = project.getProjectAttributeByName("number");
		assertEquals(Long.valueOf(4711), number.getValue());
		assertEquals("Project number", number.getDescription());
		assertEquals(Double.valueOf(2.5), project.getProjectAttributeByName("budget").getValue());
		assertEquals("http://localhost/zeta", project.getProjectAttributeByName("site").getValue().toString());
		// Four attributes: the indirect links attribute every new project has, plus the three
		// created here.
		assertEquals(4, project.getProjectAttributes().size());

		number.delete();
		// After delete, the lookup by name returns null rather than throwing.
		assertEquals(null, project.getProjectAttributeByName("number"));
		assertEquals(3, project.getProjectAttributes().size());
	}

	/**
	 * Keeps the order of the given list, so comparing the result with List.of checks order as well
	 * as content.
	 */
	private static List<String> names(List<? extends Project> projects) {
		List<String> names = new ArrayList<String>();
		for (Project project : projects) {
			names.add(project.getName());
		}
		return names;
	}
}
