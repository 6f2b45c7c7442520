package com.obbebex.ite.note.logic;

import com.obbebex.ite.model.project.api.Project;
import com.obbebex.ite.note.api.Note;
import com.obbebex.ite.note.server.api.NoteTransferable;

/**
 * Adapter of a note of a project. It keeps the note's id and the note transferable last read from
 * the NoteController; the NoteServiceImpl that created it replaces that content after each server
 * call on the note.
 */
public class NoteAdapter implements Note {

  private final NoteServiceImpl service;
  private final Project project;
  private final long id;
  private volatile NoteTransferable content;

  /**
   * @param service
   *          the note service the adapter belongs to
   * @param project
   *          the project of the note
   * @param id
   *          the server id of the note
   */
  public NoteAdapter(NoteServiceImpl service, Project project, long id) {
    if (service == null) {
      throw new IllegalArgumentException("Argument service is null.");
    }
    if (project == null) {
      throw new IllegalArgumentException("Argument project is null.");
    }
    this.service = service;
    this.project = project;
    this.id = id;
  }

  /**
   * @return the server id of the note
   */
  public long getId() {
    return id;
  }

  /**
   * @return the project of the note
   */
  public Project getProject() {
    return project;
  }

  /**
   * Replaces the note data with the given transferable read from the server.
   *
   * @param content
   *          the note transferable
   */
  public void setContent(NoteTransferable content) {
    this.content = content;
  }
}
