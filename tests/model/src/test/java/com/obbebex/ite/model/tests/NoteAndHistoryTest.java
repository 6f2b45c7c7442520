/*
 * Tests notes attached to a project element and the history recorded for a project. A note is
 * addressed by the project, the element class and the element's server id. Deleting a note moves
 * it to a separate deleted list, from which it can be restored, and a restart confirms the
 * restored state was stored. The history test reads the entries in order and resolves the elements
 * each entry names.
 */
package com.obbebex.ite.model.tests;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.obbebex.ite.model.common.api.history.ElementReference;
import com.obbebex.ite.model.common.api.history.HistoryEntry;
import com.obbebex.ite.model.common.api.history.HistoryService;
import com.obbebex.ite.model.project.api.Project;
import com.obbebex.ite.model.project.api.ProjectAttributes;
import com.obbebex.ite.model.project.api.ProjectService;
import com.obbebex.ite.note.api.Note;
import com.obbebex.ite.note.api.NoteService;

import java.util.List;

import org.junit.jupiter.api.Test;

/**
 * Notes on an element and the history of a project, through the note service the model Activator
 * registers and the history service of the model's DS component.
 */
public class NoteAndHistoryTest extends ModelTest {

	@Test
	void createsDeletesAndRestoresNotes() throws Exception {
		Project project = createLocalProject("Notes");
		long projectId = model.getService(ProjectService.class).getServerId(project);
		NoteService noteService = model.getService(NoteService.class);
		assertTrue(noteService.isUserAllowedToModifyNotes(project));
		// The project itself is the noted element here, identified by Project.class and its server
		// id.
		Note note = noteService.createNote(project, Project.class, projectId);
		assertEquals(List.of(note), noteService.getNotes(project, Project.class, projectId));

		noteService.deleteNote(project, note);
		// getNotes with the project alone covers all its elements and is empty after the delete;
		// the note now shows only in getDeletedNotes.
		assertEquals(List.of(), noteService.getNotes(project));
		List<? extends Note> deleted = noteService.getDeletedNotes(project, Project.class, projectId);
		assertEquals(1, deleted.size());
		noteService.restoreNote(project, deleted.get(0));

		model.restartModel();
		project = selectLocalProject("Notes");
		assertEquals(1, model.getService(NoteService.class).getNotes(project, Project.class, projectId).size());
		// After the restore and the restart, the note is back among the notes and the deleted list
		// is empty again.
		assertEquals(List.of(), model.getService(NoteService.class).getDeletedNotes(project));
	}

	@Test
	void readsTheHistoryOfAProjectWithTheElementsInvolved() throws Exception {
		Project project = createLocalProject("History");
		model.getService(ProjectService.class).setName(project, "Chronicle");
		project.getProjectAttributeByName(ProjectAttributes.ENABLE_INDIRECT_LINKS).setValue("true");

		// With null for both further arguments the entries come back with the creation first and
		// the attribute change last.
		List<HistoryEntry> entries = model.getService(HistoryService.class).getHistory(project, null, null);
		HistoryEntry created = entries.get(0);
		assertEquals("Project 'History' created", created.getMessage());
		assertEquals(System.getProperty("user.name"), created.getUser());
		// The log extensions the Activator registers resolve the elements involved.
		ElementReference reference = created.getInvolvedElements().get(0);
		assertEquals(project, reference.getReferencedObject());
		// The reference gives the project's current name, Chronicle, while the entry message keeps
		// the name History it had when it was created.
		assertEquals("Chronicle", reference.getName());
		assertEquals("Project", reference.getClassName());
		// Only the first and the last entry are checked, so whatever entries lie between them do
		// not affect the test.
		HistoryEntry changed = entries.get(entries.size() - 1);
		assertEquals("Project attribute 'Enable Indirect Links' changed", changed.getMessage());
		assertEquals("Project Attribute", changed.getInvolvedElements().get(0).getClassName());
	}
}
