/*
 * Stand-in for the ITE server: the controller of notes.
 */
package com.obbebex.ite.embedded.server;

import com.obbebex.ite.embedded.server.Records.NoteMetaData;
import com.obbebex.ite.embedded.server.Records.NoteRecord;
import com.obbebex.ite.note.server.api.NoteController;
import com.obbebex.ite.note.server.api.NoteTransferable;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Keeps the notes attached to the elements of the projects. A deleted note is kept, marked as
 * deleted, until the notes of its project are deleted.
 */
final class NoteControllerImpl extends StoreController implements NoteController {

	NoteControllerImpl(File folder, UserContext context) {
		super(folder, context);
	}

	@Override
	public boolean isUserAllowedToModifyNotes() {
		return getContext().hasRight(ServerSettings.RIGHT_MODIFY_NOTES);
	}

	@Override
	public NoteTransferable createNote(long projectId, String elementClass, long elementId) {
		return addNote(projectId, elementClass, elementId, "created");
	}

	@Override
	public NoteTransferable generateNote(long projectId, String elementClass, long elementId) {
		return addNote(projectId, elementClass, elementId, "generated");
	}

	@Override
	public NoteTransferable deleteNote(long noteId) {
		return setDeleted(noteId, true);
	}

	@Override
	public NoteTransferable getNote(long noteId) {
		Store store = store();
		synchronized (store) {
			NoteRecord note = store.getData().notes.get(noteId);
			return note == null || note.isDeleted() ? null : note;
		}
	}

	@Override
	public List<? extends NoteTransferable> getNotes(long projectId) {
		return findNotes(projectId, null, null, false);
	}

	@Override
	public List<? extends NoteTransferable> getNotes(long projectId, String elementClass, long elementId) {
		return findNotes(projectId, elementClass, Long.valueOf(elementId), false);
	}

	@Override
	public List<? extends NoteTransferable> getDeletedNotes(long projectId) {
		return findNotes(projectId, null, null, true);
	}

	@Override
	public List<? extends NoteTransferable> getDeletedNotes(long projectId, String elementClass, long elementId) {
		return findNotes(projectId, elementClass, Long.valueOf(elementId), true);
	}

	@Override
	public NoteTransferable restoreNote(long noteId) {
		return setDeleted(noteId, false);
	}

	@Override
	public void deleteNotesInProject(long projectId) {
		Store store = store();
		synchronized (store) {
			Iterator<NoteRecord> notes = store.getData().notes.values().iterator();
			while (notes.hasNext()) {
				if (notes.next().getProjectId() == projectId) {
					notes.remove();
				}
			}
			store.addHistory(projectId, user(), "Notes of the project deleted", ref(PROJECT_CLASS, projectId));
			store.save();
		}
	}

	private NoteTransferable addNote(long projectId, String elementClass, long elementId, String comment) {
		Store store = store();
		synchronized (store) {
			getProject(store, projectId);
			long now = System.currentTimeMillis();
			long noteId = store.nextId();
			NoteMetaData metaData = new NoteMetaData(store.nextId(), now, user(), comment, now, null, null);
			NoteRecord note = new NoteRecord(noteId, projectId, elementClass, elementId, false, metaData);
			store.getData().notes.put(noteId, note);
			store.addHistory(projectId, user(), "Note " + comment, ref(NOTE_CLASS, noteId),
					ref(elementClass, elementId));
			store.save();
			return note;
		}
	}

	private NoteTransferable setDeleted(long noteId, boolean deleted) {
		Store store = store();
		synchronized (store) {
			NoteRecord old = store.getData().notes.get(noteId);
			if (old == null) {
				throw missing("note", noteId);
			}
			NoteRecord note = old.withDeleted(deleted, user());
			store.getData().notes.put(noteId, note);
			store.addHistory(note.getProjectId(), user(), deleted ? "Note deleted" : "Note restored",
					ref(NOTE_CLASS, noteId), ref(note.getElementClass(), note.getElementId()));
			store.save();
			return note;
		}
	}

	private List<? extends NoteTransferable> findNotes(long projectId, String elementClass, Long elementId,
			boolean deleted) {
		Store store = store();
		synchronized (store) {
			List<NoteTransferable> result = new ArrayList<NoteTransferable>();
			for (NoteRecord note : store.getData().notes.values()) {
				if (note.getProjectId() == projectId && note.isDeleted() == deleted
						&& (elementClass == null || elementClass.equals(note.getElementClass()))
						&& (elementId == null || elementId.longValue() == note.getElementId())) {
					result.add(note);
				}
			}
			return result;
		}
	}
}
