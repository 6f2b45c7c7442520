/*
 * Implements the note service and a project extension. Each mutating call validates its arguments,
 * checks the user's note-modify right for the project, and delegates to a per-project NoteProxy or
 * to the project's NoteController. Returned NoteTransferable objects are wrapped in NoteAdapter
 * objects, which come from adapterCache for live notes and are built fresh for deleted ones.
 * Created and deleted events then go out through the shared eventSupport. The rights check always
 * comes before the proxy call, and each event is fired after the adapter and cache are updated.
 */
package com.obbebex.ite.note.logic;

import com.obbebex.ite.model.cache.util.AdapterCache;
import com.obbebex.ite.model.common.api.event.IteEvent;
import com.obbebex.ite.model.common.api.event.IteEventListener;
import com.obbebex.ite.model.common.api.exception.BugException;
import com.obbebex.ite.model.common.api.exception.MissingRightException;
import com.obbebex.ite.model.common.api.service.IdService;
import com.obbebex.ite.model.common.api.service.IdServiceRegister;
import com.obbebex.ite.model.common.api.service.ServiceLookup;
import com.obbebex.ite.model.event.util.EventFactory;
import com.obbebex.ite.model.event.util.EventSourceSupport;
import com.obbebex.ite.model.project.api.ControllerAccess;
import com.obbebex.ite.model.project.api.Project;
import com.obbebex.ite.model.project.api.ProjectControllerAccess;
import com.obbebex.ite.model.project.api.ProjectExtension;
import com.obbebex.ite.model.project.api.ProjectPersistence;
import com.obbebex.ite.model.project.api.ProjectService;
import com.obbebex.ite.model.project.util.HasRoleCallback;
import com.obbebex.ite.model.project.util.HasRoleHelper;
import com.obbebex.ite.model.project.util.HasRoleHelperFactory;
import com.obbebex.ite.model.project.util.ProjectMap;
import com.obbebex.ite.model.project.util.ProjectMapFactory;
import com.obbebex.ite.model.user.api.UserService;
import com.obbebex.ite.note.api.Note;
import com.obbebex.ite.note.api.NoteService;
import com.obbebex.ite.note.server.api.NoteController;
import com.obbebex.ite.note.server.api.NoteTransferable;
import com.obbebex.ite.util.LogHelper;

import java.util.LinkedList;
import java.util.List;

import org.slf4j.Logger;

public class NoteServiceImpl implements NoteService, ProjectExtension {

  // ----------------------------------------------------------------------- //
  // member
  // ----------------------------------------------------------------------- //

  private final AdapterCache<NoteAdapter, NoteTransferable> adapterCache;
  /**
   * Holds one NoteProxy per project, built by the factory from createReloadProxyProjectMap.
   */
  private final ProjectMap<NoteProxy> noteProxyMap;
  private final ServiceLookup serviceLookup;
  private final EventSourceSupport eventSupport;
  /**
   * Answers whether the current user may modify notes in a project; its callback asks the
   * project's NoteController.
   */
  private final HasRoleHelper hasProjectAdministrationRole;
  private static final Logger logger = LogHelper.getLogger();

  // ----------------------------------------------------------------------- //
  // constructor
  // ----------------------------------------------------------------------- //

  public NoteServiceImpl(ServiceLookup serviceLookup) {
    // Must be assigned first, because both factory methods called below read the serviceLookup
    // field and would otherwise see null.
    this.serviceLookup = serviceLookup;
    eventSupport = new EventSourceSupport();
    // The cache provider receives this service, so it must be created before adapterCache, which
    // depends on it.
    AdapterCacheProviderImpl cacheProvider = new AdapterCacheProviderImpl(this);
    adapterCache = new AdapterCache<NoteAdapter, NoteTransferable>(
        serviceLookup, cacheProvider);
    noteProxyMap = createReloadProxyProjectMap();
    hasProjectAdministrationRole = createHasProjectAdministrationRole();
  }
  
  private ProjectMap<NoteProxy> createReloadProxyProjectMap() {
    ProjectMap.ObjectFactory<NoteProxy> factory = new ProjectMap.ObjectFactory<NoteProxy>(){
      @Override
      public NoteProxy create(Project project) {
        // Each proxy is bound to one project through its id, the shared ProjectControllerAccess
        // service and the project itself.
        return new NoteProxy(getProjectId(project), getProjectControllerAccess(), project);
      }
    };
    ProjectMap<NoteProxy> result = ProjectMapFactory.createProjectMap(serviceLookup, factory);
    return result;
  }

  // ----------------------------------------------------------------------- //
  // Cache related stuff
  // ----------------------------------------------------------------------- //

  protected AdapterCache<NoteAdapter, NoteTransferable> getAdapterCache() {
    return adapterCache;
  }

  // ----------------------------------------------------------------------- //
  // NoteService interface implementation
  // ----------------------------------------------------------------------- //

  @Override
  public Note createNote(Project project, Class<?> interfaceClass, long elementId)
      throws MissingRightException {
    // Checks run in order: zero id, negative id, null project, null class. For example, elementId
    // -5 with a null project reports the negative id, not the null.
    if (elementId == 0) {
      throw new IllegalArgumentException("elementId cannot be 0");
    }
    if (elementId < 0) {
      throw new IllegalArgumentException("elementId < 0 is not allowed. Commit element first");
    }
    if (project == null) {
      throw new NullPointerException("project");
    }
    if (interfaceClass == null) {
      throw new NullPointerException("elementClass");
    }

    // Done before the proxy call, so nothing is created when the right is missing.
    checkRights(project);

    NoteProxy proxy = noteProxyMap.get(project);
    NoteTransferable noteTransferable =
        proxy.createNote(project, elementId, interfaceClass);
    // The adapter is looked up in the cache by project and note id, with the new transferable as
    // its content.
    NoteAdapter adapter = adapterCache.getAdapter(project,
        noteTransferable.getId(), noteTransferable);
    // Listeners receive the cached adapter, the same object returned to the caller.
    fireEvent(EventFactory.createObjectCreatedEvent(adapter));
    return adapter;
  }

  @Override
  public void deleteNote(Project project, Note note)
      throws MissingRightException {
    if (project == null) {
      throw new NullPointerException();
    }
    if (note == null) {
      throw new NullPointerException();
    }

    checkRights(project);

    // The argument must be a NoteAdapter; any other Note implementation fails here with a
    // ClassCastException.
    NoteAdapter adapter = (NoteAdapter) note;
    long noteId = adapter.getId();
    NoteProxy proxy = noteProxyMap.get(project);
    // The proxy returns the note's state after deletion.
    NoteTransferable noteTransferable = proxy.deleteNote(noteId);
    // The caller's adapter takes on that state before it leaves the cache, so existing references
    // see the deleted content.
    adapter.setContent(noteTransferable);
    // Removed so that later cache lookups for this id do not hand out the deleted note.
    adapterCache.remove(project, noteId);
    fireEvent(EventFactory.createObjectDeletedEvent(note));
  }

  @Override
  public void deleteProject(Project project) {
    ProjectService ps =
        serviceLookup.getSafeService(ProjectService.class);
    // Only REMOTE projects need the project manager role; other persistence types skip straight to
    // deletion.
    if (project.getPersistence() == ProjectPersistence.REMOTE) {
      // REMOTE project: delete only if PROJECT_MANGER role is available
      if (!ps.hasUserProjectManagerRole()) {
        // The missing right, code 304, is wrapped in a BugException as its cause.
        MissingRightException mre = new MissingRightException(304);
        throw new BugException(
            "Missing rights in project extension", mre);
      }
    }
    long projectId = getProjectId(project);
    // Notes are deleted through the controller by numeric project id, then the cache is told so it
    // can drop that project's adapters.
    getNoteController(project).deleteNotesInProject(projectId);
    adapterCache.notifyDeleteProject(project);
  }

  /**
   * Same validation, rights check, caching and event as createNote; only the proxy call differs.
   */
  @Override
  public Note generateNote(Project project, Class<?> interfaceClass, long elementId)
      throws MissingRightException {
    if (elementId == 0) {
      throw new IllegalArgumentException("elementId cannot be 0");
    }

    if (elementId < 0) {
      throw new IllegalArgumentException("elementId < 0 is not allowed. Commit element first");
    }

    if (project == null) {
      throw new NullPointerException("project");
    }

    if (interfaceClass == null) {
      throw new NullPointerException("elementClass");
    }

    checkRights(project);

    NoteProxy proxy = noteProxyMap.get(project);
    NoteTransferable noteTransferable =
        proxy.generateNote(project, elementId, interfaceClass);
    NoteAdapter adapter = adapterCache.getAdapter(project,
        noteTransferable.getId(), noteTransferable);
    fireEvent(EventFactory.createObjectCreatedEvent(adapter));
    return adapter;
  }

  @Override
  public List<? extends Note> getDeletedNotes(Project project){
    if (project == null) {
      throw new NullPointerException();
    }
    // Deleted notes bypass the proxy and the cache: the controller supplies them and each is
    // wrapped in a new adapter, so repeated calls give distinct objects.
    NoteController noteController = getNoteController(project);
    long projectId = getProjectId(project);
    List<? extends NoteTransferable> notes =
        noteController.getDeletedNotes(projectId);
    List<Note> list = new LinkedList<Note>();
    for (NoteTransferable note :  notes) {
      list.add(getNoteAdapter(project, note));
    }
    return list;
  }

  @Override
  public List<? extends Note> getNotes(Project project) {
    if (project == null) {
      throw new NullPointerException();
    }
    // Live notes come through the project's proxy.
    NoteProxy proxy = noteProxyMap.get(project);
    List<? extends NoteTransferable> notes =  proxy.getNotes();
    List<Note> list = new LinkedList<Note>();
    for (NoteTransferable note :  notes) {
      // Adapters are taken from adapterCache by project and note id, unlike the deleted-note
      // lists.
      list.add(adapterCache.getAdapter(project, note.getId(), note));
    }
    return list;
  }

  @Override
  public List<? extends Note> getNotes(Project project, Class<?> interfaceClass,
      long elementId) {
    if (project == null) {
      throw new NullPointerException();
    }
    if (interfaceClass == null) {
      throw new NullPointerException();
    }
    // Unlike createNote, zero and negative ids share one check and one message.
    if (elementId <= 0) {
      throw new IllegalArgumentException("elementId must be > 0");
    }

    NoteProxy proxy = noteProxyMap.get(project);
    // The proxy filters by the fully qualified interface class name and the element id.
    List<? extends NoteTransferable> notes =
        proxy.getNotes(interfaceClass.getName(), elementId);

    List<Note> list = new LinkedList<Note>();
    for (NoteTransferable note :  notes) {
      list.add(adapterCache.getAdapter(project, note.getId(), note));
    }
    return list;
  }

  @Override
  public void restoreNote(Project project, Note note) {
    if (project == null) {
      throw new NullPointerException();
    }
    if (note == null) {
      throw new NullPointerException();
    }

    NoteController noteController = getNoteController(project);
    NoteAdapter adapter = (NoteAdapter) note;
    // Restoring goes straight to the controller by note id.
    NoteTransferable noteTransferable =
        noteController.restoreNote(adapter.getId());
    // The argument adapter is updated with the restored state first.
    adapter.setContent(noteTransferable);
    // The event then carries the adapter from the cache for the restored id, which need not be the
    // object passed in.
    NoteAdapter restoredNote = adapterCache.getAdapter(project,
        noteTransferable.getId(), noteTransferable);
    fireEvent(EventFactory.createObjectCreatedEvent(restoredNote));
  }

  // ----------------------------------------------------------------------- //
  // NoteService utility methods
  // ----------------------------------------------------------------------- //

  protected ServiceLookup getServiceLookup() {
    return serviceLookup;
  }

  protected UserService getUserService() {
    return serviceLookup.getSafeService(UserService.class);
  }

  /**
   * Get the controller access for a given project.
   *
   * @param project
   *          project for which controller access shall be returned
   * @return controller access for given project.
   */
  protected ControllerAccess getControllerAccess(Project project) {
    // Controller access is resolved per call through the service lookup; nothing is stored on this
    // class.
    ProjectControllerAccess controllerAccess =
        serviceLookup.getSafeService(ProjectControllerAccess.class);
    return controllerAccess.getControllerAccess(project);
  }
  
  protected ProjectControllerAccess getProjectControllerAccess() {
    ProjectControllerAccess controllerAccess =
        serviceLookup.getSafeService(ProjectControllerAccess.class);
    return controllerAccess;
  }

  /**
   * Get the note controller for a given project.
   *
   * @param project
   *          project for which the controller shall be returned
   * @return Controller matching to given project
   */
  protected NoteController getNoteController(Project project) {
    // Each note controller comes from the project's own controller access, so every project has
    // its own NoteController.
    return getControllerAccess(project).getSafeController(NoteController.class);
  }

  // ----------------------------------------------------------------------- //
  // rights related Methods
  // ----------------------------------------------------------------------- //
  
  private HasRoleHelper createHasProjectAdministrationRole() {
    // The helper calls loadHasRole to get the answer, which the controller decides for the given
    // project.
    HasRoleCallback callback = new HasRoleCallback() {
      @Override
      public boolean loadHasRole(Project project) {
        NoteController controller = getNoteController(project);
        return controller.isUserAllowedToModifyNotes();
      }
    };
    return HasRoleHelperFactory.createHasRoleHelper(serviceLookup, callback);
  }

  @Override
  public boolean isUserAllowedToModifyNotes(Project project) {
    // Delegates to the helper; it alone decides when the callback runs.
    return hasProjectAdministrationRole.hasRole(project);
  }

  /**
   * Checks if the user is allowed to modify notes. If not a {@link MissingRightException}
   * will be thrown.
   *
   * @param project
   *          which shall be used
   * @throws MissingRightException
   *           thrown if user is not allowed to modify notes.
   */
  protected void checkRights(Project project) throws MissingRightException {
    // A missing right produces error code 301, logged together with the exception before it is
    // thrown to the caller.
    if (!isUserAllowedToModifyNotes(project)) {
      MissingRightException e = new MissingRightException(301);
      logger.error("Missing project administration right.", e);
      throw e;
    }
  }

  // ----------------------------------------------------------------------- //
  // Event related methods
  // ----------------------------------------------------------------------- //

  public void fireEvent(IteEvent iteEvent) {
    // Public, so collaborators holding this service can fire events through the same listener set.
    eventSupport.fireEvent(iteEvent);
  }

  // ----------------------------------------------------------------------- //
  // Utility methods
  // ----------------------------------------------------------------------- //

  protected long getProjectId(Project project) {
    // The numeric project id is resolved through the Project id service held by IdServiceRegister.
    IdServiceRegister register = serviceLookup
        .getSafeService(IdServiceRegister.class);
    IdService<Project> idService = register.getIdService(Project.class);
    return idService.getProjectId(project);
  }

  private NoteAdapter getNoteAdapter(Project project, NoteTransferable noteTransferable) {
    long id = noteTransferable.getId();
    // The new adapter is not put into adapterCache, so the cache never holds deleted notes wrapped
    // here.
    NoteAdapter adapter = new NoteAdapter(this, project, id);
    adapter.setContent(noteTransferable);
    return adapter;
  }

  // ----------------------------------------------------------------------- //
  // Utility methods (Extensions)
  // ----------------------------------------------------------------------- //

  public NoteIdService createNoteIdService() {
    // Each call returns a new NoteIdService bound to this service.
    return new NoteIdService(this);
  }

  // ----------------------------------------------------------------------- //
  // Event source implementation
  // ----------------------------------------------------------------------- //
  
  @Override
  public void addEventListener(IteEventListener eventListener) {
    // Listener management and the enable/disable switch all delegate to the one eventSupport that
    // fireEvent uses.
    eventSupport.addEventListener(eventListener);    
  }

  @Override
  public boolean areEventsEnabled() {
    return eventSupport.areEventsEnabled();
  }

  @Override
  public void disableEvents() {
    eventSupport.disableEvents();    
  }

  @Override
  public void enableEvents() {
    eventSupport.enableEvents();
  }

  @Override
  public void removeEventListener(IteEventListener eventListener) {
    eventSupport.removeEventListener(eventListener);
  }
  
  @Override
  public List<? extends Note> getDeletedNotes(Project project,
      Class<?> interfaceClass, long elementId) {
    // Same argument rules as the element-filtered getNotes, but results come from the controller
    // as fresh adapters, like getDeletedNotes(Project).
    if (project == null) {
      throw new NullPointerException();
    }
    if (interfaceClass == null) {
      throw new NullPointerException();
    }
    if (elementId <= 0) {
      throw new IllegalArgumentException("elementId must be > 0");
    }
    NoteController noteController = getNoteController(project);
    long projectId = getProjectId(project);
    List<? extends NoteTransferable> notes =
        noteController.getDeletedNotes(projectId, interfaceClass.getName(),
            elementId);
    List<Note> list = new LinkedList<Note>();
    for (NoteTransferable note :  notes) {
      list.add(getNoteAdapter(project, note));
    }
    return list;
  }

  @Override
  public String getName() {
    // The name under which this project extension is identified.
    return "ite.note.model";
  }

  @Override
  public List<String> getDependentExtensions() {
    // A new list is built on each call, so callers can change it without affecting later results.
    List<String> list = new LinkedList<String>();
    list.add("ite.testmean.model");
    list.add("ite.requirement.model");
    list.add("ite.campaign.model");
    list.add("ite.testdefinition.model");
    list.add("ite.procedure.model");
    list.add("ite.rig.model");
    list.add("ite.trm.model");
    list.add("ite.execution.model");
    return list;
  }

  /**
   * Closing a project leaves its proxy and cached adapters in place.
   */
  @Override
  public void projectClosed(Project project) {
    // nothing to do
  }

}
