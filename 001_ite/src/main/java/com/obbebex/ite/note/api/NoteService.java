package com.obbebex.ite.note.api;

import com.obbebex.ite.model.common.api.event.IteEventSource;
import com.obbebex.ite.model.common.api.exception.MissingRightException;
import com.obbebex.ite.model.project.api.Project;

import java.util.List;

/**
 * Creates, lists, deletes and restores the notes attached to the elements of a project. An element
 * is named by its model interface class and its id; only committed elements (id &gt; 0) have
 * notes. Listeners are told of created and deleted notes.
 */
public interface NoteService extends IteEventSource {

  /**
   * Creates a new note attached to the element.
   *
   * @param project
   *          the project of the element
   * @param interfaceClass
   *          the model interface of the element
   * @param elementId
   *          the id of the committed element
   * @return the new note
   * @throws MissingRightException
   *           if the user may not modify notes
   */
  Note createNote(Project project, Class<?> interfaceClass, long elementId)
      throws MissingRightException;

  /**
   * Creates a new note attached to the element, as {@link #createNote} does, for a note the
   * program generates rather than one a user writes.
   *
   * @param project
   *          the project of the element
   * @param interfaceClass
   *          the model interface of the element
   * @param elementId
   *          the id of the committed element
   * @return the new note
   * @throws MissingRightException
   *           if the user may not modify notes
   */
  Note generateNote(Project project, Class<?> interfaceClass, long elementId)
      throws MissingRightException;

  /**
   * Deletes the note; it can be restored afterwards.
   *
   * @param project
   *          the project of the note
   * @param note
   *          a note handed out by this service
   * @throws MissingRightException
   *           if the user may not modify notes
   */
  void deleteNote(Project project, Note note) throws MissingRightException;

  /**
   * Restores a deleted note.
   *
   * @param project
   *          the project of the note
   * @param note
   *          a deleted note handed out by this service
   */
  void restoreNote(Project project, Note note);

  /**
   * @param project
   *          the project
   * @return the notes of the project that are not deleted
   */
  List<? extends Note> getNotes(Project project);

  /**
   * @param project
   *          the project of the element
   * @param interfaceClass
   *          the model interface of the element
   * @param elementId
   *          the id of the committed element
   * @return the notes of the element that are not deleted
   */
  List<? extends Note> getNotes(Project project, Class<?> interfaceClass, long elementId);

  /**
   * @param project
   *          the project
   * @return the deleted notes of the project
   */
  List<? extends Note> getDeletedNotes(Project project);

  /**
   * @param project
   *          the project of the element
   * @param interfaceClass
   *          the model interface of the element
   * @param elementId
   *          the id of the committed element
   * @return the deleted notes of the element
   */
  List<? extends Note> getDeletedNotes(Project project, Class<?> interfaceClass, long elementId);

  /**
   * @param project
   *          the project
   * @return true if the user may create and delete notes in the project
   */
  boolean isUserAllowedToModifyNotes(Project project);
}
