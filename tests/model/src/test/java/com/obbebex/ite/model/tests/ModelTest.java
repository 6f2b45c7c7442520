package com.obbebex.ite.model.tests;

import com.obbebex.ite.model.project.api.AirbusProjectType;
import com.obbebex.ite.model.project.api.Project;
import com.obbebex.ite.model.project.api.ProjectService;

import java.nio.file.Path;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.io.TempDir;

/**
 * Starts the model for each test in a new temporary folder and stops it afterwards.
 */
abstract class ModelTest {

	@TempDir
	Path folder;

	ModelFramework model;

	@BeforeEach
	void startModel() throws Exception {
		model = ModelFramework.start(folder);
	}

	@AfterEach
	void stopModel() throws Exception {
		model.close();
	}

	/**
	 * Creates a local project in the folder projects/&lt;name&gt;, as the New Project dialog does.
	 */
	Project createLocalProject(String name) throws InterruptedException {
		return model.getService(ProjectService.class).createLocalProject(AirbusProjectType.getInstance(), name,
				folder.resolve("projects").resolve(name).toFile());
	}

	/**
	 * @return the local project of this name, made the active one as the Select Project dialog
	 *         does.
	 */
	Project selectLocalProject(String name) throws InterruptedException {
		for (Project project : model.getService(ProjectService.class).getLocalProjects()) {
			if (project.getName().equals(name)) {
				project.isOpen();
				return project;
			}
		}
		throw new AssertionError("No project " + name);
	}
}
