/*
 * Checks the validation matrix service through several cases: marks that link requirements to test
 * means, committing a matrix and reading it back after a restart, uncommitted drafts, links to
 * uncommitted requirements, deleting a linked test mean, and the role checks for a second user.
 * createCommittedDocument supplies committed requirements to link to. pairs() turns a matrix's
 * marks into "string id test mean name" strings that are compared with a set. After a restart the
 * tests look up the project, requirements and test means again, so matrices are checked through
 * the objects of the new model.
 */
package com.obbebex.ite.model.tests;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.obbebex.ite.model.common.api.document.VersioningState;
import com.obbebex.ite.model.common.api.event.IteEvent;
import com.obbebex.ite.model.common.api.event.ItePropertyChangeEvent;
import com.obbebex.ite.model.common.api.event.ObjectCreatedEvent;
import com.obbebex.ite.model.common.api.exception.ElementInUseException;
import com.obbebex.ite.model.common.api.exception.MissingRightException;
import com.obbebex.ite.model.common.api.exception.UncommitedLinkTargetException;
import com.obbebex.ite.model.project.api.AirbusProjectType;
import com.obbebex.ite.model.project.api.Project;
import com.obbebex.ite.model.project.api.ProjectService;
import com.obbebex.ite.model.server.api.ServerService;
import com.obbebex.ite.requirement.api.Requirement;
import com.obbebex.ite.requirement.api.RequirementDocument;
import com.obbebex.ite.requirement.api.RequirementDocumentService;
import com.obbebex.ite.testmeans.api.TestMean;
import com.obbebex.ite.testmeans.api.TestMeanService;
import com.obbebex.ite.validationmatrix.api.LinkState;
import com.obbebex.ite.validationmatrix.api.ValidationMatrix;
import com.obbebex.ite.validationmatrix.api.ValidationMatrixMark;
import com.obbebex.ite.validationmatrix.api.ValidationMatrixService;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import org.junit.jupiter.api.Test;

/**
 * Validation matrices through the validation matrix service (a DS component of the model), linking
 * the requirements and test means of their services, committed to the embedded server of a local
 * project or to the stand-in server.
 */
public class ValidationMatrixServiceTest extends ModelTest {

	@Test
	void linksAndUnlinksCommitsAndReadsTheMatrixBackAfterReopening() throws Exception {
		Project project = createLocalProject("Matrix");
		RequirementDocument document = createCommittedDocument(project, "SYS-1", "SYS-2");
		Requirement first = document.getRequirement("SYS-1");
		Requirement second = document.getRequirement("SYS-2");
		TestMeanService testMeanService = model.getService(TestMeanService.class);
		TestMean bench = testMeanService.createTestMean(project, "Bench");
		TestMean rig = testMeanService.createTestMean(project, "Rig");
		ValidationMatrixService service = model.getService(ValidationMatrixService.class);
		List<IteEvent> events = new ArrayList<IteEvent>();
		// Records the service's events; the first must be the creation of the matrix, and a later
		// one a change of its marks.
		service.addEventListener(events::add);

		ValidationMatrix matrix = service.createValidationMatrix(project);
		matrix.setName("VM");
		matrix.setDescription("System verification");
		// link returns the new mark, and its description is checked again after the restart.
		matrix.link(first, bench).setDescription("Start time on the bench");
		matrix.link(second, rig);
		// Linking and then unlinking the same pair leaves that pair NOT_LINKED and out of the
		// marks, so only two pairs remain.
		matrix.link(first, rig);
		matrix.unlink(first, rig);
		assertEquals(List.of(matrix), service.getValidationMatrixes(project));
		assertEquals(LinkState.NOT_LINKED, matrix.getLinkState(first, rig));
		assertEquals(Set.of("SYS-1 Bench", "SYS-2 Rig"), pairs(matrix));
		assertTrue(events.get(0) instanceof ObjectCreatedEvent);
		assertTrue(events.stream().anyMatch(e -> e instanceof ItePropertyChangeEvent
				&& ((ItePropertyChangeEvent) e).getPropertyName().equals("marks")));

		// The commit clears the uncommitted changes and makes the state CURRENT; after the restart
		// this first commit reads back as version 1.0.
		matrix.commitChanges("First issue", false);
		assertFalse(matrix.hasUncommitedChanges());
		assertEquals(VersioningState.CURRENT, matrix.getVersioningState());

		// Closing the project closes its embedded server: the new start reads the data from disk.
		model.getService(ProjectService.class).close(project);
		model.restartModel();
		project = selectLocalProject("Matrix");
		List<? extends ValidationMatrix> matrices = model.getService(ValidationMatrixService.class)
				.getValidationMatrixes(project);
		assertEquals(1, matrices.size());
		matrix = matrices.get(0);
		assertEquals("VM", matrix.getName());
		assertEquals("1.0", matrix.getVersionNumber().getString());
		assertEquals(Set.of("SYS-1 Bench", "SYS-2 Rig"), pairs(matrix));
		// The requirement and the test mean are fetched anew, so getLinkState and getMark are
		// asked with objects of the new model.
		first = model.getService(RequirementDocumentService.class).getRequirementDocuments(project).get(0)
				.getRequirement("SYS-1");
		bench = model.getService(TestMeanService.class).findTestMeanByName(project, "Bench");
		assertEquals(LinkState.CURRENTLY_LINKED, matrix.getLinkState(first, bench));
		assertEquals("Start time on the bench", matrix.getMark(first, bench).getDescription());
	}

	@Test
	void keepsUncommittedMarksApart() throws Exception {
		Project project = createLocalProject("Drafts");
		RequirementDocument document = createCommittedDocument(project, "R-1", "R-2");
		TestMean bench = model.getService(TestMeanService.class).createTestMean(project, "Bench");
		ValidationMatrixService service = model.getService(ValidationMatrixService.class);
		ValidationMatrix matrix = service.createValidationMatrix(project);
		matrix.setName("Committed");
		matrix.link(document.getRequirement("R-1"), bench);
		matrix.commitChanges("", false);

		// After the commit come a second link, a clear of the list that getMarks returns, and a
		// second matrix that is never committed.
		matrix.link(document.getRequirement("R-2"), bench);
		// Clearing this list leaves the matrix's marks as they were, as the pairs assertion below
		// shows.
		matrix.getMarks().clear();
		service.createValidationMatrix(project).setName("Draft");
		assertTrue(matrix.hasUncommitedChanges());
		assertEquals(Set.of("R-1 Bench", "R-2 Bench"), pairs(matrix));

		// Restarting without a commit drops the R-2 link and the Draft matrix: only the committed
		// matrix with its R-1 mark is read back.
		model.restartModel();
		project = selectLocalProject("Drafts");
		List<? extends ValidationMatrix> matrices = model.getService(ValidationMatrixService.class)
				.getValidationMatrixes(project);
		assertEquals(1, matrices.size());
		assertEquals("Committed", matrices.get(0).getName());
		assertEquals(Set.of("R-1 Bench"), pairs(matrices.get(0)));
	}

	@Test
	void commitsLinksToNewRequirementsOnlyOnceTheyAreCommitted() throws Exception {
		Project project = createLocalProject("New requirements");
		RequirementDocumentService requirementService = model.getService(RequirementDocumentService.class);
		RequirementDocument document = requirementService.createRequirementDocument(project);
		// The requirement is created but its document is not yet committed, so the link target has
		// no committed version.
		Requirement requirement = document.createRequirement();
		requirement.setRequirementStringId("N-1");
		TestMean bench = model.getService(TestMeanService.class).createTestMean(project, "Bench");
		ValidationMatrix matrix = model.getService(ValidationMatrixService.class).createValidationMatrix(project);
		matrix.link(requirement, bench);

		// The commit fails while the requirement is uncommitted and keeps the matrix changes; once
		// the document is committed, the same commit succeeds.
		assertThrows(UncommitedLinkTargetException.class, () -> matrix.commitChanges("", false));
		assertTrue(matrix.hasUncommitedChanges());
		requirementService.commitRequirementDocument(document, false, false, "", null, null);
		matrix.commitChanges("", false);
		assertEquals(LinkState.CURRENTLY_LINKED, matrix.getLinkState(requirement, bench));

		model.restartModel();
		project = selectLocalProject("New requirements");
		assertEquals(Set.of("N-1 Bench"), pairs(model.getService(ValidationMatrixService.class)
				.getValidationMatrixes(project).get(0)));
	}

	@Test
	void refusesDeletingATestMeanLinkedByAMatrix() throws Exception {
		Project project = createLocalProject("In use");
		RequirementDocument document = createCommittedDocument(project, "U-1");
		TestMeanService testMeanService = model.getService(TestMeanService.class);
		TestMean bench = testMeanService.createTestMean(project, "Bench");
		TestMean spare = testMeanService.createTestMean(project, "Spare");
		// The matrix is never committed, yet this link alone makes Bench count as in use.
		model.getService(ValidationMatrixService.class).createValidationMatrix(project).link(
				document.getRequirement("U-1"), bench);

		// Deleting Bench fails, while Spare, which nothing links to, is deleted, which leaves
		// Bench the only root.
		assertThrows(ElementInUseException.class, () -> testMeanService.deleteTestMean(bench));
		testMeanService.deleteTestMean(spare);
		assertEquals(List.of(bench), testMeanService.getRootTestMeans(project));
	}

	@Test
	void refusesChangesWithoutTheValidationMatrixManagerRole() throws Exception {
		model.getService(ServerService.class).createServerConnection("localhost").openConnection("admin", "admin");
		Project project = model.getService(ProjectService.class).createRemoteProject(AirbusProjectType.getInstance(),
				"Server matrices");
		ValidationMatrixService service = model.getService(ValidationMatrixService.class);
		// admin holds the role, so the matrix is created and committed.
		assertTrue(service.hasUserValidationMatrixManagerRole(project));
		ValidationMatrix matrix = service.createValidationMatrix(project);
		matrix.setName("Shared");
		matrix.commitChanges("", false);

		model.restartModel();
		model.getService(ServerService.class).createServerConnection("localhost").openConnection("tester", "tester");
		Project remote = model.getService(ProjectService.class).getRemoteProjects().get(0);
		ValidationMatrixService testerService = model.getService(ValidationMatrixService.class);
		// After the restart only tester is logged in, and tester lacks the role.
		assertFalse(testerService.hasUserValidationMatrixManagerRole(remote));
		assertThrows(MissingRightException.class, () -> testerService.createValidationMatrix(remote));
		ValidationMatrix shared = testerService.getValidationMatrixes(remote).get(0);
		// Renaming works locally; only the commit is refused, which leaves the matrix
		// LOCAL_MODIFIED.
		shared.setName("Changed");
		assertThrows(MissingRightException.class, () -> shared.commitChanges("", false));
		assertEquals(VersioningState.LOCAL_MODIFIED, shared.getVersioningState());
	}

	/**
	 * @return a committed requirement document with a requirement for each string id.
	 */
	private RequirementDocument createCommittedDocument(Project project, String... stringIds) throws Exception {
		RequirementDocumentService service = model.getService(RequirementDocumentService.class);
		RequirementDocument document = service.createRequirementDocument(project);
		document.setTitle("Specification");
		for (String stringId : stringIds) {
			// Each string id gets its own new requirement; with no ids given, the document is
			// committed empty.
			document.createRequirement().setRequirementStringId(stringId);
		}
		service.commitRequirementDocument(document, false, false, "", null, null);
		return document;
	}

	/**
	 * @return "string id test mean name" of each mark.
	 */
	private static Set<String> pairs(ValidationMatrix matrix) {
		// The TreeSet sorts the strings, but the assertions compare it with Set.equals, so the
		// order does not affect them.
		Set<String> pairs = new TreeSet<String>();
		for (ValidationMatrixMark mark : matrix.getMarks()) {
			// If a requirement's string id is null, string concatenation puts the text "null" into
			// the pair.
			pairs.add(mark.getRequirement().getRequirementStringId() + " " + mark.getTestMean().getName());
		}
		return pairs;
	}
}
