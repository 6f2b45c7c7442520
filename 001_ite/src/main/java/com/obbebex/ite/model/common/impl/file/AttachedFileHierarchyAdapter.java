/*
 * Client-side owner of the attached-file tree of one versioned element. It creates files and
 * folders through a server controller looked up per project, loads the tree, and keeps a map from
 * server id to adapter. Because of that map each node is represented by one adapter, which later
 * loads refresh in place. Node adapters call back into it to find parents, reach services, check
 * that changes are allowed and delete themselves. The element needs a non-negative id for any
 * server call, and creation also requires a version.
 */
package com.obbebex.ite.model.common.impl.file;

import com.obbebex.ite.common.server.api.AbstractFileController;
import com.obbebex.ite.common.server.api.AbstractFileTransferable;
import com.obbebex.ite.common.server.api.FileTransferable;
import com.obbebex.ite.common.server.api.FolderTransferable;
import com.obbebex.ite.common.util.NullSafeHelper;
import com.obbebex.ite.model.common.api.blobstream.SimpleFileService;
import com.obbebex.ite.model.common.api.exception.ElementInUseException;
import com.obbebex.ite.model.common.api.file.AttachedFile;
import com.obbebex.ite.model.common.api.file.AttachedFileHierarchy;
import com.obbebex.ite.model.common.api.file.AttachedFileProvider;
import com.obbebex.ite.model.common.api.file.AttachedFolder;
import com.obbebex.ite.model.common.api.service.ServiceLookup;
import com.obbebex.ite.model.common.api.versioning.AbstractVersion;
import com.obbebex.ite.model.project.api.Project;
import com.obbebex.ite.model.project.api.ProjectControllerAccess;
import com.obbebex.ite.model.user.api.UserService;

import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class AttachedFileHierarchyAdapter implements AttachedFileHierarchy {

  private final ServiceLookup                         lookup;
  private final Class<? extends AbstractFileController> controllerClass;

  /**
   * Id-to-adapter cache filled by createFile, createFolder and getFiles; entries are removed only
   * by delete, and getAdapter returns null for ids not yet loaded.
   */
  private final Map<Long, AbstractFileAdapter>         adapterMap;
  /**
   * The element that owns the files; its element id is the key used for all controller calls.
   */
  private final AbstractVersion<?, ?, ?>               adapter;
  private final AttachedFileProvider                 provider;
  private final boolean                              modifiable;
  private final Project                              project;

  public static final class FileComparator implements Comparator<AbstractFileAdapter> {

    @Override
    public int compare(AbstractFileAdapter o1, AbstractFileAdapter o2) {
      // Adapters of the same class are ordered by name, null-safe. Otherwise a FolderAdapter sorts
      // first: a folder "z" comes before a file "a".
      if (o1.getClass().equals(o2.getClass())) {// if we have files of the same
                                                // type compare names
        String n1 = o1.getName();
        String n2 = o2.getName();
        return NullSafeHelper.compare(n1, n2);
      }
      else {
        // different type
        return o1 instanceof FolderAdapter ? -1 : 1;
      }
    }

  }

  /**
   * The comparator has no state, so one shared instance serves every sort.
   */
  private static final FileComparator fileComparator = new FileComparator();

  public AttachedFileHierarchyAdapter(ServiceLookup lookup, AbstractVersion<?, ?, ?> adapter,
      AttachedFileProvider provider,
      Class<? extends AbstractFileController> controllerClass, Project project) {
    // Hierarchies built with this constructor can be modified.
    this(lookup, adapter, provider, controllerClass, project, true);
  }

  public AttachedFileHierarchyAdapter(ServiceLookup lookup, AbstractVersion<?, ?, ?> adapter,
      AttachedFileProvider provider, Class<? extends AbstractFileController> controllerClass,
      Project project, boolean modifiable) {
    if (lookup == null || adapter == null || controllerClass == null || provider == null
        || project == null) throw new NullPointerException();
    this.lookup = lookup;
    this.adapter = adapter;
    this.controllerClass = controllerClass;
    this.modifiable = modifiable;
    this.provider = provider;
    this.project = project;
    this.adapterMap = new HashMap<Long, AbstractFileAdapter>();
  }

  protected AbstractFileController getController() {
    // Looked up on every call from the project and controller class, so no controller is held
    // between calls.
    ProjectControllerAccess controllerAccess = lookup.getSafeService(ProjectControllerAccess.class);
    return controllerAccess.getSafeController(project, controllerClass);
  }

  protected SimpleFileService getSimpleFileService() {
    return lookup.getSafeService(SimpleFileService.class);
  }

  protected long getId() {
    long elementId = adapter.getElementId();
    // A negative id means the element has not been committed, and every server call needs a
    // committed id.
    if (elementId < 0) throw new IllegalStateException("Element not commited.");
    return elementId;
  }

  public FileAdapter createFileAdapter() {
    return new FileAdapter(this);
  }

  @Override
  public AttachedFile createFile() {
    // The modifiable check runs first, then the version check, and only then does getId reach the
    // server.
    checkModifiable();
    checkProviderState();
    FileTransferable file = getController().createFile(getId(), null);
    FileAdapter fileAdapter = createFileAdapter();
    fileAdapter.setContent(file);
    // Registered under the server-assigned id so that getAdapter and getParent can find the new
    // node.
    adapterMap.put(fileAdapter.getId(), fileAdapter);
    return fileAdapter;
  }

  /*
   * (non-Javadoc)
   * 
   * @see
   * com.obbebex.ite.model.common.api.file.AttachedFileHierarchy
   * #createFolder()
   */
  @Override
  public AttachedFolder createFolder() {
    checkModifiable();
    checkProviderState();
    FolderTransferable folder = getController().createFolder(getId(), null);
    FolderAdapter folderAdapter = new FolderAdapter(this);
    folderAdapter.setContent(folder);
    adapterMap.put(folderAdapter.getId(), folderAdapter);
    return folderAdapter;
  }

  @Override
  public List<AbstractFileAdapter> getFiles() {
    // Unversioned elements have no files; the immutable empty list is returned without a server
    // call.
    if (adapter.isUnversioned()) return Collections.emptyList();
    List<? extends AbstractFileTransferable> hierarchy = getController().getHierarchy(getId());
    List<AbstractFileAdapter> list = new LinkedList<AbstractFileAdapter>();
    // Every transferable goes through createAdapter, so nested entries are registered in the map
    // as well, but only parentless ones are returned.
    for (AbstractFileTransferable transferable : hierarchy) {
      AbstractFileAdapter adapter = createAdapter(transferable);
      // We only add Elements without parents
      if (transferable.getParentId() == null) {
        list.add(adapter);
      }
    }
    // now sort list
    Collections.sort(list, getFileComparator());
    return list;
  }

  /**
   * Creates a new Adapter for the transferable or updates and existing
   * adapter
   * 
   * @param trans
   * @return
   */
  private AbstractFileAdapter createAdapter(AbstractFileTransferable trans) {
    // An id already in the map reuses its adapter, and only its content is refreshed. A new folder
    // first registers its children recursively and is then added to the map itself; children are
    // walked only when the folder adapter is first created.
    long id = trans.getId();
    AbstractFileAdapter adapter = adapterMap.get(id);
    if (adapter == null) {
      if (trans instanceof FileTransferable) {
        adapter = createFileAdapter();
      }
      else if (trans instanceof FolderTransferable) {
        adapter = new FolderAdapter(this);
        FolderTransferable folder = (FolderTransferable) trans;
        for (AbstractFileTransferable child : folder.getChildren()) {
          // add child also to our model
          createAdapter(child);
        }
      }
      adapterMap.put(id, adapter);
    }
    adapter.setContent(trans);
    return adapter;
  }

  protected static FileComparator getFileComparator() {
    return fileComparator;
  }

  protected AbstractFileAdapter getAdapter(Long id) {
    return adapterMap.get(id);
  }

  protected UserService getUserService() {
    return lookup.getSafeService(UserService.class);
  }

  /**
   * Nothing happens for an adapter whose id is not in the map. The server is asked first whether
   * deletion is allowed, and refusals throw with codes 504 for a referenced file and 505 for a
   * folder with children. After a delete the node is removed from its parent's local list and then
   * from the map.
   */
  protected void delete(AbstractFileAdapter fileOrFolder) throws ElementInUseException {
    long adapterId = fileOrFolder.getId();
    if (adapterMap.containsKey(adapterId)) {
      AbstractFileController controller = getController();
      if (fileOrFolder instanceof FileAdapter) {
        if (!controller.isDeleteFilePossible(adapterId)) { throw new ElementInUseException(
            "Delete file not possible. File is referenced.", 504); }
        controller.deleteFile(adapterId);
        FolderAdapter parent = fileOrFolder.getParent();
        if (parent != null) {
          parent.remove(fileOrFolder);
        }
      }
      else if (fileOrFolder instanceof FolderAdapter) {
        if (!controller.isDeleteFolderPossible(adapterId)) { throw new ElementInUseException(
            "Delete folder not possible. Folder has children.", 505); }
        controller.deleteFolder(adapterId);
        FolderAdapter parent = fileOrFolder.getParent();
        if (parent != null) {
          parent.remove(fileOrFolder);
        }
      }
      adapterMap.remove(adapterId);
    }
  }

  @Override
  public boolean isHierarchyModifiable() {
    return modifiable;
  }

  protected void checkModifiable() {
    // Every mutating adapter method calls this first; a read-only hierarchy makes them throw
    // before any server call.
    if (!isHierarchyModifiable()) throw new UnsupportedOperationException();
  }

  @Override
  public AttachedFileProvider getProvider() {
    return provider;
  }

  protected Project getProject() {
    return project;
  }

  /**
   * Ensures the element has been committed before folders and files are
   * added.
   */
  private void checkProviderState() {
    // A null version means the element is not committed, and files and folders cannot be created
    // under it.
    if (adapter.getVersion() == null) { throw new IllegalStateException(
        "The element must be commited before you can add folders and files!"); }
  }

}
