package com.obbebex.ite.note.logic;

import com.obbebex.ite.model.cache.util.AdapterCache.AdapterCacheProvider;
import com.obbebex.ite.model.project.api.Project;
import com.obbebex.ite.note.server.api.NoteTransferable;

/**
 * Creates the note adapters of the note service's adapter cache. It is created while the
 * NoteServiceImpl constructor runs and uses the service only when an adapter is asked for.
 */
public class AdapterCacheProviderImpl implements AdapterCacheProvider<NoteAdapter, NoteTransferable> {

  private final NoteServiceImpl service;

  public AdapterCacheProviderImpl(NoteServiceImpl service) {
    this.service = service;
  }

  /**
   * Reads the note from the project's NoteController. Returns null if the server holds no such
   * note that is not deleted.
   */
  @Override
  public NoteAdapter createAdapterInstance(Project project, long adapterId) {
    NoteTransferable transferable = service.getNoteController(project).getNote(adapterId);
    if (transferable == null) {
      return null;
    }
    return createAdapterInstance(project, transferable);
  }

  @Override
  public NoteAdapter createAdapterInstance(Project project, NoteTransferable transferable) {
    NoteAdapter adapter = new NoteAdapter(service, project, transferable.getId());
    adapter.setContent(transferable);
    return adapter;
  }
}
