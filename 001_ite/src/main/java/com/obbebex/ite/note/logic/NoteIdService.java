package com.obbebex.ite.note.logic;

import com.obbebex.ite.model.common.api.service.IdService;
import com.obbebex.ite.model.common.api.service.IdServiceRegister;
import com.obbebex.ite.model.project.api.Project;
import com.obbebex.ite.note.api.Note;

/**
 * Converts between notes and (project id, note id) pairs. Only notes handed out by the note
 * service (NoteAdapter instances) have ids; for any other object the ids are null.
 */
public class NoteIdService implements IdService<Note> {

  private final NoteServiceImpl service;

  public NoteIdService(NoteServiceImpl service) {
    this.service = service;
  }

  @Override
  public Long getId(Note note) {
    if (note instanceof NoteAdapter) {
      return ((NoteAdapter) note).getId();
    }
    return null;
  }

  @Override
  public Long getProjectId(Note note) {
    if (note instanceof NoteAdapter) {
      return service.getProjectId(((NoteAdapter) note).getProject());
    }
    return null;
  }

  /**
   * Returns the note from the note service's adapter cache, which reads it from the server if it
   * is not cached. Returns null if the project is unknown or the server holds no such note that is
   * not deleted.
   */
  @Override
  public Note getObject(Long projectId, Long id) {
    IdServiceRegister register = service.getServiceLookup().getSafeService(IdServiceRegister.class);
    IdService<Project> projectIdService = register.getIdService(Project.class);
    // The project id service returns the project itself for a null object id.
    Project project = projectIdService.getObject(projectId, null);
    if (project == null) {
      return null;
    }
    // id is unboxed, so a null note id throws NullPointerException.
    return service.getAdapterCache().getAdapter(project, id.longValue(), null);
  }
}
