/*
 * Checks that a folder and a file attached to an element keep their names and byte content across
 * a model restart, and that a folder still holding a file refuses deletion. The test builds a new
 * Element wrapper each time it needs the attached files, from the structure persistence of the
 * project, so after restartModel the new wrapper can only see what the earlier one had stored.
 * Element fills in the versioned element contract with fixed ElementVersion ids and hands itself
 * to the hierarchy adapter.
 */
package com.obbebex.ite.model.tests;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.obbebex.ite.common.server.api.AbstractFileController;
import com.obbebex.ite.common.util.Pair;
import com.obbebex.ite.model.common.api.event.IteEvent;
import com.obbebex.ite.model.common.api.exception.ElementInUseException;
import com.obbebex.ite.model.common.api.file.AbstractFile;
import com.obbebex.ite.model.common.api.file.AttachedFile;
import com.obbebex.ite.model.common.api.file.AttachedFileHierarchy;
import com.obbebex.ite.model.common.api.file.AttachedFileProvider;
import com.obbebex.ite.model.common.api.file.AttachedFolder;
import com.obbebex.ite.model.common.api.service.BundleContextServiceLookup;
import com.obbebex.ite.model.common.api.versioning.AbstractVersion;
import com.obbebex.ite.model.common.api.versioning.ModelElement;
import com.obbebex.ite.model.common.api.versioning.ModelPersistence;
import com.obbebex.ite.model.common.api.versioning.Version;
import com.obbebex.ite.model.common.impl.file.AttachedFileHierarchyAdapter;
import com.obbebex.ite.model.document.util.StructurePersistenceService;
import com.obbebex.ite.model.project.api.Project;
import com.obbebex.ite.model.versioning.util.AbstractVersionProxy;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;

/**
 * Files and folders attached to an element through the model's attached file hierarchy; the
 * content goes to the server as a blob through the SimpleFileService and comes back from it.
 */
public class AttachedFileTest extends ModelTest {

	@Test
	void keepsFilesAndFoldersWithTheirContent() throws Exception {
		// "Requirement specification\n" is 26 UTF-8 bytes, so 1000 repetitions give 26,000 bytes,
		// which getSize must report once the file is loaded.
		byte[] content = "Requirement specification\n".repeat(1000).getBytes(StandardCharsets.UTF_8);
		// The source file lives in the test folder; loadFromFile reads its bytes into the attached
		// file.
		Path source = Files.write(folder.resolve("spec.txt"), content);
		Project project = createLocalProject("Files");
		AttachedFolder specs = element(project).getAttachedFiles().createFolder();
		specs.setName("Specs");
		AttachedFile file = specs.createFile();
		file.setName("spec.txt");
		file.loadFromFile(source.toFile());
		assertEquals(content.length, file.getSize());

		// After the restart the project is looked up again rather than reused, and every assertion
		// below reads only what was persisted before it.
		model.restartModel();
		project = selectLocalProject("Files");
		List<? extends AbstractFile> files = element(project).getAttachedFiles().getFiles();
		assertEquals(1, files.size());
		// These casts hold because the single top-level entry is the folder created above and its
		// first child is the file.
		specs = (AttachedFolder) files.get(0);
		assertEquals("Specs", specs.getName());
		file = (AttachedFile) specs.getChilds().get(0);
		assertEquals("spec.txt", file.getName());
		Path target = folder.resolve("copy.txt");
		// The content is read back two ways, written out to a second file and loaded as bytes, and
		// each must equal the original array.
		file.storeIntoFile(target.toFile());
		assertArrayEquals(content, Files.readAllBytes(target));
		assertArrayEquals(content, file.loadContent());

		// A folder that holds files cannot be deleted.
		assertThrows(ElementInUseException.class, specs::delete);
		// Once the file is deleted the folder is empty and can be deleted, which leaves the
		// element with no attached files at all.
		file.delete();
		specs.delete();
		assertTrue(element(project).getAttachedFiles().getFiles().isEmpty());
	}

	/**
	 * A fresh Element is made on every call; only the persisted hierarchy of the project links one
	 * call to the next.
	 */
	private Element element(Project project) throws InterruptedException {
		return new Element(project, model.getService(StructurePersistenceService.class).getPersistence(project));
	}

	/**
	 * A committed element of the project that files are attached to, as the requirements of the
	 * program are.
	 */
	private final class Element extends AbstractVersion<ModelElement, ElementVersion, Version>
			implements AttachedFileProvider {

		private final AttachedFileHierarchy attachedFiles;

		/**
		 * The super constructor gets the fixed ids 42 and 4201. The adapter gets a service lookup
		 * over the context of the model bundle, this element in two argument positions,
		 * AbstractFileController as the controller class, and the project.
		 */
		Element(Project project, ModelPersistence persistence) {
			super(new ElementVersion(42, 4201), persistence);
			attachedFiles = new AttachedFileHierarchyAdapter(
					new BundleContextServiceLookup(model.getBundle("com.obbebex.ite.model").getBundleContext()), this,
					this, AbstractFileController.class, project);
		}

		@Override
		public AttachedFileHierarchy getAttachedFiles() {
			return attachedFiles;
		}

		@Override
		protected void fillElement(ModelElement element, ElementVersion version) {
		}

		@Override
		protected ModelElement createNewElement() {
			return new ModelElement(getModelPersistence());
		}

		@Override
		protected AbstractVersionProxy<ElementVersion> getAsyncProxy() {
			return null;
		}

		@Override
		protected Class<?> getElementClass() {
			return Element.class;
		}

		@Override
		protected Pair<? extends Version, ElementVersion> lookupVersion(long versionId) {
			return null;
		}

		@Override
		protected void fireEvent(IteEvent event) {
		}

		/**
		 * Reports the contents as equal for any element and version.
		 */
		@Override
		protected boolean areContentsEquals(ModelElement element, ElementVersion version) {
			return true;
		}

		@Override
		public void commitChanges(String comment, boolean checkOut) {
		}
	}
}
