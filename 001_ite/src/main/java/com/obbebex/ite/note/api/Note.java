package com.obbebex.ite.note.api;

/**
 * A note attached to an element of a project. Notes are handed out by the {@link NoteService};
 * the id of a note is read through the id service registered for Note.
 */
public interface Note {

}
