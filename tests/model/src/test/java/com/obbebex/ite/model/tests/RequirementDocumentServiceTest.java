/*
 * Covers requirement documents through their service. One test builds a document with chapters,
 * requirements, attributes, links and text parts, commits it and reads it back after a restart.
 * The other tests check the rules that guard a commit: unique ids within a document, uncommitted
 * edits and documents lost on restart, the dependency flag that linked documents need, the merge
 * of a structure change made by another client, and refusal of changes on a remote project for a
 * user without the requirement manager role. The merge test plays the other client by calling
 * RequirementController directly, and the helpers id and ids read a part's server element id and
 * document part id.
 */
package com.obbebex.ite.model.tests;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.obbebex.ite.model.common.api.attributes.AttributeType;
import com.obbebex.ite.model.common.api.document.CommitConflictCallback;
import com.obbebex.ite.model.common.api.document.DocumentPart;
import com.obbebex.ite.model.common.api.document.DuplicateIdException;
import com.obbebex.ite.model.common.api.document.FormatedDocumentText;
import com.obbebex.ite.model.common.api.document.StructureChangesCallback.StructureChange;
import com.obbebex.ite.model.common.api.document.VersioningState;
import com.obbebex.ite.model.common.api.event.IteEvent;
import com.obbebex.ite.model.common.api.event.IteEventListener;
import com.obbebex.ite.model.common.api.event.ItePropertyChangeEvent;
import com.obbebex.ite.model.common.api.event.ObjectCreatedEvent;
import com.obbebex.ite.model.common.api.exception.MissingRightException;
import com.obbebex.ite.model.common.api.exception.UncommitedLinkTargetException;
import com.obbebex.ite.model.project.api.AirbusProjectType;
import com.obbebex.ite.model.common.api.versioning.AbstractVersion;
import com.obbebex.ite.model.project.api.Project;
import com.obbebex.ite.model.project.api.ProjectControllerAccess;
import com.obbebex.ite.model.project.api.ProjectService;
import com.obbebex.ite.model.server.api.ServerService;
import com.obbebex.ite.requirement.api.DuplicateStringIdException;
import com.obbebex.ite.requirement.api.Priority;
import com.obbebex.ite.requirement.api.Requirement;
import com.obbebex.ite.requirement.api.RequirementChapter;
import com.obbebex.ite.requirement.api.RequirementDocument;
import com.obbebex.ite.requirement.api.RequirementDocumentService;
import com.obbebex.ite.requirement.server.api.RequirementController;
import com.obbebex.ite.requirement.server.api.RequirementElementContent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

/**
 * Requirement documents through the requirement document service (a DS component of the model),
 * committed to the embedded server of a local project or to the stand-in server.
 */
public class RequirementDocumentServiceTest extends ModelTest {

	@Test
	void commitsADocumentAndReadsItBackAfterReopening() throws Exception {
		Project project = createLocalProject("Requirements");
		RequirementDocumentService service = model.getService(RequirementDocumentService.class);
		List<IteEvent> events = new ArrayList<IteEvent>();
		// The listener collects every event the service sends, so the asserts below can check for
		// the creation event and a title change.
		service.addEventListener(new IteEventListener() {
			@Override
			public void handleEvent(IteEvent event) {
				events.add(event);
			}
		});
		RequirementDocument document = service.createRequirementDocument(project);
		document.setTitle("System Specification");
		document.setAlias("SYS");
		RequirementChapter chapter = document.createDocumentChapter();
		chapter.setTitle("Start");
		Requirement first = chapter.createRequirement();
		first.setRequirementStringId("SYS-1");
		first.setText("The system shall start within 5 s.");
		first.setPriority(Priority.HIGH);
		first.createAttribute(AttributeType.STRING, "Owner").setValue("Anna");
		Requirement second = chapter.createRequirement();
		second.setRequirementStringId("SYS-2");
		second.link(first);
		FormatedDocumentText info = chapter.createFormatedDocumentText();
		info.setText("Timing is measured from power on.");
		assertEquals(List.of(document), service.getRequirementDocuments(project));
		// The first event is the creation of the document, sent before the property changes that
		// follow it.
		assertTrue(events.get(0) instanceof ObjectCreatedEvent);
		assertTrue(events.stream().anyMatch(e -> e instanceof ItePropertyChangeEvent
				&& ((ItePropertyChangeEvent) e).getPropertyName().equals("title")));

		// Only the third flag is explained by these tests: set to true in
		// commitsLinkedDocumentsOnlyWithDependencies, it lets linked target documents be committed
		// along with the source.
		service.commitRequirementDocument(document, false, false, "First issue", null, null);
		// After the commit the requirement's state is CURRENT and the document reports no pending
		// structure changes.
		assertEquals(VersioningState.CURRENT, first.getVersioningState());
		assertFalse(document.hasDocumentStructureChanges());

		// Closing the project closes its embedded server: the new start reads the data from disk.
		model.getService(ProjectService.class).close(project);
		model.restartModel();
		project = selectLocalProject("Requirements");
		service = model.getService(RequirementDocumentService.class);
		List<? extends RequirementDocument> documents = service.getRequirementDocuments(project);
		assertEquals(1, documents.size());
		document = documents.get(0);
		assertEquals("System Specification", document.getTitle());
		assertEquals("SYS", document.getAlias());
		chapter = (RequirementChapter) document.getChilds().get(0);
		assertEquals("Start", chapter.getTitle());
		// getChapter reports 1 for the first chapter, a value the test never set.
		assertEquals("1", chapter.getChapter());
		List<? extends DocumentPart> parts = chapter.getChilds();
		// Three children in creation order: the two requirements and then the formatted text.
		assertEquals(3, parts.size());
		first = (Requirement) parts.get(0);
		second = (Requirement) parts.get(1);
		assertEquals("The system shall start within 5 s.", first.getText());
		assertEquals(Priority.HIGH, first.getPriority());
		assertEquals("Anna", first.getAttributeValue("Owner"));
		assertEquals("Timing is measured from power on.", ((FormatedDocumentText) parts.get(2)).getText());
		// getRequirement looks up by string id and returns the same instance that was reached
		// through the chapter.
		assertSame(first, document.getRequirement("SYS-1"));
		assertEquals(List.of(first), second.getLinkedRequirements());
		// The first commit gives version 1.0.
		assertEquals("1.0", first.getVersionNumber().getString());

		// A second commit keeps the first version as the previous one.
		first.setText("The system shall start within 3 s.");
		service.commitRequirementDocument(document, true, false, "Second issue", null, null);
		// The second commit raises the version to 2.0, and getPreviousVersion still holds the 1.0
		// text with 5 s rather than 3 s.
		assertEquals("2.0", first.getVersionNumber().getString());
		assertEquals("The system shall start within 5 s.", first.getPreviousVersion().getText());
	}

	@Test
	void rejectsDuplicateIdsInADocument() throws Exception {
		RequirementDocument document = model.getService(RequirementDocumentService.class).createRequirementDocument(
				createLocalProject("Ids"));
		Requirement first = document.createRequirement();
		first.setRequirementStringId("R-1");
		Requirement second = document.createRequirement();

		// A duplicate string id is refused and the second requirement keeps none, so its string id
		// stays null.
		assertThrows(DuplicateStringIdException.class, () -> second.setRequirementStringId("R-1"));
		assertNull(second.getRequirementStringId());
		// The numeric requirement id must be unique too, with its own exception type.
		assertThrows(DuplicateIdException.class, () -> second.setRequirementId(first.getRequirementId()));
	}

	@Test
	void keepsUncommittedChangesApart() throws Exception {
		Project project = createLocalProject("Drafts");
		RequirementDocumentService service = model.getService(RequirementDocumentService.class);
		RequirementDocument document = service.createRequirementDocument(project);
		document.setTitle("Committed");
		document.createRequirement().setText("Committed text");
		service.commitRequirementDocument(document, false, false, "", null, null);

		// Edits after the commit, none of them committed: a new title, a new requirement and a
		// whole new document.
		document.setTitle("Draft");
		document.createRequirement().setText("Draft text");
		service.createRequirementDocument(project).setTitle("Draft document");
		assertTrue(document.hasUncommitedChanges());
		assertTrue(document.hasDocumentStructureChanges());

		// The restart shows only the committed state: one document, with its committed title and a
		// single requirement id.
		model.restartModel();
		project = selectLocalProject("Drafts");
		List<? extends RequirementDocument> documents = model.getService(RequirementDocumentService.class)
				.getRequirementDocuments(project);
		assertEquals(1, documents.size());
		assertEquals("Committed", documents.get(0).getTitle());
		assertEquals(1, documents.get(0).getRequirementIds().size());
	}

	@Test
	void commitsLinkedDocumentsOnlyWithDependencies() throws Exception {
		Project project = createLocalProject("Links");
		RequirementDocumentService service = model.getService(RequirementDocumentService.class);
		RequirementDocument source = service.createRequirementDocument(project);
		RequirementDocument target = service.createRequirementDocument(project);
		source.linkDocument(target);
		source.createRequirement().link(target.createRequirement());

		// Committing the source alone fails while its link target is uncommitted; with the third
		// flag true the target is committed with it, and both end without uncommitted changes.
		assertThrows(UncommitedLinkTargetException.class,
				() -> service.commitRequirementDocument(source, false, false, "", null, null));
		service.commitRequirementDocument(source, false, true, "", null, null);
		assertFalse(target.hasUncommitedChanges());
		assertFalse(source.hasUncommitedChanges());
		assertTrue(source.isLinked(target));
	}

	@Test
	void mergesANewerServerStructureBeforeCommitting() throws Exception {
		Project project = createLocalProject("Merge");
		RequirementDocumentService service = model.getService(RequirementDocumentService.class);
		RequirementDocument document = service.createRequirementDocument(project);
		// The three chapters a, b and c take positions 1, 2 and 3, and the requirement starts
		// inside a.
		RequirementChapter a = document.createDocumentChapter();
		RequirementChapter b = document.createDocumentChapter();
		RequirementChapter c = document.createDocumentChapter();
		Requirement moved = a.createRequirement();
		service.commitRequirementDocument(document, false, false, "", null, null);

		// Another client adds a requirement to chapter a and moves the requirement to chapter b.
		RequirementController controller = model.getService(ProjectControllerAccess.class).getSafeController(project,
				RequirementController.class);
		// The document's server element id, which the controller calls below need.
		long documentId = id(document);
		RequirementElementContent content = new RequirementElementContent(RequirementElementContent.Type.REQUIREMENT);
		// Document part id 99 is what ids later finds as the only child of chapter a.
		content.setDocumentPartId(99);
		// The new element's server id is kept as added so it can be placed in the structure below.
		long added = controller.commitElement(model.getService(ProjectService.class).getServerId(project),
				documentId, 0, content, "other client", false).getId();
		// The ordered list puts added right after a and moved right after b; the map gives each
		// element's parent, with the chapters under the document, added under a and moved under b.
		controller.commitDocumentStructure(documentId, List.of(id(a), added, id(b), id(moved), id(c)),
				Map.of(id(a), documentId, added, id(a), id(b), documentId, id(moved), id(b), id(c), documentId), "");

		// This client moves the same requirement to chapter c: the callback decides for the server.
		moved.moveTo(c);
		List<String> changes = new ArrayList<String>();
		// The callback records each change as its local and server chapter numbers, answers TRUE
		// for each change reported, and never aborts on server changes.
		service.commitRequirementDocument(document, false, false, "", null, new CommitConflictCallback() {
			@Override
			public Map<StructureChange, Boolean> handleStructureChanges(List<? extends StructureChange> list) {
				Map<StructureChange, Boolean> decisions = new HashMap<StructureChange, Boolean>();
				for (StructureChange change : list) {
					changes.add(change.getLocalChapter() + " -> " + change.getServerChapter());
					decisions.put(change, Boolean.TRUE);
				}
				return decisions;
			}

			@Override
			public boolean abortOnServerChanges(int wantedPosition, int newPosition, int wantedLevel, int newLevel) {
				return false;
			}
		});
		// One conflict is reported: locally the requirement is 3.1, first in chapter c, while on
		// the server it is 2.1, first in chapter b; accepting the server side leaves it in b.
		assertEquals(List.of("3.1 -> 2.1"), changes);
		// Chapter a now holds only the added requirement with part id 99, and c is empty.
		assertEquals(List.of(99), ids(a.getChilds()));
		assertEquals(List.of(moved.getRequirementId()), ids(b.getChilds()));
		assertEquals(List.of(), ids(c.getChilds()));
		// The server structure after the commit matches exactly what the other client wrote.
		assertEquals(List.of(id(a), added, id(b), id(moved), id(c)),
				controller.getDocumentStructure(documentId).getOrderedElementIds());
	}

	/**
	 * Reads the server element id through AbstractVersion, a type each part passed here must have
	 * for the cast to succeed.
	 */
	private static long id(DocumentPart part) {
		return ((AbstractVersion<?, ?, ?>) part).getElementId();
	}

	/**
	 * Collects the document part ids, not the server element ids, in child order.
	 */
	private static List<Integer> ids(List<? extends DocumentPart> parts) {
		List<Integer> ids = new ArrayList<Integer>();
		for (DocumentPart part : parts) {
			ids.add(part.getDocumentId());
		}
		return ids;
	}

	@Test
	void refusesChangesWithoutTheRequirementManagerRole() throws Exception {
		// Logs in as admin on a server connection to localhost and creates a remote project there.
		model.getService(ServerService.class).createServerConnection("localhost").openConnection("admin", "admin");
		Project project = model.getService(ProjectService.class).createRemoteProject(AirbusProjectType.getInstance(),
				"Server requirements");
		RequirementDocumentService service = model.getService(RequirementDocumentService.class);
		assertTrue(service.hasUserRequirementManagerRole(project));
		RequirementDocument document = service.createRequirementDocument(project);
		document.setTitle("Shared");
		document.createRequirement();
		service.commitRequirementDocument(document, false, false, "", null, null);

		model.restartModel();
		// After the restart the connection is opened as tester, who lacks the requirement manager
		// role and may not import.
		model.getService(ServerService.class).createServerConnection("localhost").openConnection("tester", "tester");
		project = model.getService(ProjectService.class).getRemoteProjects().get(0);
		RequirementDocumentService testerService = model.getService(RequirementDocumentService.class);
		assertFalse(testerService.hasUserRequirementManagerRole(project));
		assertFalse(testerService.isUserAllowedToImport(project));
		RequirementDocument shared = testerService.getRequirementDocuments(project).get(0);
		// Creating a requirement is allowed locally; the refusals come with locking, linking and
		// committing.
		Requirement other = shared.createRequirement();

		assertThrows(MissingRightException.class, () -> shared.lock("Review"));
		assertThrows(MissingRightException.class, () -> other.link(shared.getRequirement(1)));
		// setTitle is not refused at once; the missing right shows only when the change is
		// committed, through the service or through the document.
		shared.setTitle("Changed");
		assertThrows(MissingRightException.class,
				() -> testerService.commitRequirementDocument(shared, false, false, "", null, null));
		assertThrows(MissingRightException.class, () -> shared.commitChanges("", false));
	}
}
