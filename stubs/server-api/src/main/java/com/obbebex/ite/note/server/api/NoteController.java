/*
 * Stand-in for the ITE server's API: the controller of notes.
 */
package com.obbebex.ite.note.server.api;

import java.util.List;

/**
 * Creates, reads, deletes and restores the notes attached to the elements of a project. An element
 * is named by its class name (the name of the element's model interface) and its id. A deleted
 * note is kept by the server until the notes of its project are deleted, so it can be restored.
 */
public interface NoteController {

	/**
	 * @return true if the logged in user may create, change and delete notes.
	 */
	boolean isUserAllowedToModifyNotes();

	/**
	 * Creates a new note attached to the element.
	 *
	 * @return the new note with its server id.
	 */
	NoteTransferable createNote(long projectId, String elementClass, long elementId);

	/**
	 * Creates a new note attached to the element, as {@link #createNote} does, for a note the
	 * program generates rather than one a user writes.
	 *
	 * @return the new note with its server id.
	 */
	NoteTransferable generateNote(long projectId, String elementClass, long elementId);

	/**
	 * Marks the note as deleted; it is then listed by the getDeletedNotes methods and no longer by
	 * getNotes and getNote.
	 *
	 * @return the note as it is after the deletion.
	 */
	NoteTransferable deleteNote(long noteId);

	/**
	 * @return the note, or null if the server holds no note with this id or the note is deleted.
	 */
	NoteTransferable getNote(long noteId);

	/**
	 * @return the notes of the project that are not deleted.
	 */
	List<? extends NoteTransferable> getNotes(long projectId);

	/**
	 * @return the notes of the element that are not deleted.
	 */
	List<? extends NoteTransferable> getNotes(long projectId, String elementClass, long elementId);

	/**
	 * @return the deleted notes of the project.
	 */
	List<? extends NoteTransferable> getDeletedNotes(long projectId);

	/**
	 * @return the deleted notes of the element.
	 */
	List<? extends NoteTransferable> getDeletedNotes(long projectId, String elementClass, long elementId);

	/**
	 * @return the restored note.
	 */
	NoteTransferable restoreNote(long noteId);

	void deleteNotesInProject(long projectId);
}
