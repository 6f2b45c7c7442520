package com.obbebex.ite.note.logic;

import com.obbebex.ite.model.project.api.Project;
import com.obbebex.ite.model.project.api.ProjectControllerAccess;
import com.obbebex.ite.note.server.api.NoteController;
import com.obbebex.ite.note.server.api.NoteTransferable;

import java.util.List;

/**
 * Proxy for the notes of one project: it passes each call on to the project's NoteController,
 * which is looked up per call through the project controller access.
 */
public class NoteProxy {

  private final long projectId;
  private final ProjectControllerAccess controllerAccess;
  private final Project project;

  /**
   * @param projectId
   *          the server id of the project
   * @param controllerAccess
   *          the access to the controllers of the project
   * @param project
   *          the project
   */
  public NoteProxy(long projectId, ProjectControllerAccess controllerAccess, Project project) {
    if (controllerAccess == null) {
      throw new IllegalArgumentException("Argument controllerAccess is null.");
    }
    if (project == null) {
      throw new IllegalArgumentException("Argument project is null.");
    }
    this.projectId = projectId;
    this.controllerAccess = controllerAccess;
    this.project = project;
  }

  private NoteController getNoteController(Project project) {
    return controllerAccess.getSafeController(project, NoteController.class);
  }

  /**
   * Creates a note attached to the element.
   *
   * @return the new note
   */
  public NoteTransferable createNote(Project project, long elementId, Class<?> interfaceClass) {
    return getNoteController(project).createNote(projectId, interfaceClass.getName(), elementId);
  }

  /**
   * Creates a note the program generates for the element.
   *
   * @return the new note
   */
  public NoteTransferable generateNote(Project project, long elementId, Class<?> interfaceClass) {
    return getNoteController(project).generateNote(projectId, interfaceClass.getName(), elementId);
  }

  /**
   * Deletes the note.
   *
   * @return the note as it is after the deletion
   */
  public NoteTransferable deleteNote(long noteId) {
    return getNoteController(project).deleteNote(noteId);
  }

  /**
   * @return the notes of the project that are not deleted
   */
  public List<? extends NoteTransferable> getNotes() {
    return getNoteController(project).getNotes(projectId);
  }

  /**
   * @param elementClass
   *          the class name of the element
   * @param elementId
   *          the id of the element
   * @return the notes of the element that are not deleted
   */
  public List<? extends NoteTransferable> getNotes(String elementClass, long elementId) {
    return getNoteController(project).getNotes(projectId, elementClass, elementId);
  }
}
