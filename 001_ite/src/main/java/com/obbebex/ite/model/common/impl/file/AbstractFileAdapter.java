/*
 * Client-side model of one node in an attached-file tree, holding a local copy of the server's
 * fields that setContent fills from a transferable. Each change first checks that the owning
 * hierarchy can be modified. It then sends the change to the server through the subclass's update
 * and replaces the local copy with the transferable the server returns. The parent is stored only
 * as an id and is resolved through the hierarchy's id-to-adapter map. Blob content is fetched
 * lazily through SimpleFileService and cached with its blob reference id.
 */
package com.obbebex.ite.model.common.impl.file;

import com.obbebex.ite.common.server.api.AbstractFileController;
import com.obbebex.ite.common.server.api.AbstractFileTransferable;
import com.obbebex.ite.common.server.api.FileTransferable;
import com.obbebex.ite.common.util.StringHelper;
import com.obbebex.ite.model.common.api.blobstream.SimpleFile;
import com.obbebex.ite.model.common.api.blobstream.SimpleFileService;
import com.obbebex.ite.model.common.api.document.IllegalMoveException;
import com.obbebex.ite.model.common.api.file.AbstractFile;
import com.obbebex.ite.model.common.api.file.AttachedFolder;
import com.obbebex.ite.model.project.api.Project;
import com.obbebex.ite.model.user.api.User;
import com.obbebex.ite.model.user.api.UserService;

import java.util.Date;
import java.util.List;

abstract class AbstractFileAdapter implements AbstractFile {
  private long                       id;
  private String                     name;
  private String                     description;
  private String                     modificationUser;
  private long                       modificationDate;
  private String                     creationUser;
  private long                       creationDate;
  /**
   * Null means a top-level element; the hierarchy's getFiles returns only such elements.
   */
  private Long                       parentId;
  private AttachedFileHierarchyAdapter hierarchy;
  private Long                       blobRefId;
  /**
   * Cached blob; getSimpleFile reloads it when its id no longer matches blobRefId.
   */
  private SimpleFile                 file;

  public AbstractFileAdapter(AttachedFileHierarchyAdapter hierarchyAdapter) {
    this.hierarchy = hierarchyAdapter;
  }

  protected long getId() {
    return id;
  }

  @Override
  public String getName() {
    return name;
  }

  @Override
  public FolderAdapter getParent() {
    if (parentId == null)
      return null;
    // Resolves the id through the hierarchy's map, so this is null when the parent adapter has not
    // been loaded there yet.
    return (FolderAdapter) getAdapter(parentId);
  }

  @Override
  public void setParent(AttachedFolder folder) throws IllegalMoveException {
    // Both checks run before any server call, so a rejected move leaves server and local state
    // unchanged.
    checkModifiable();
    checkMove(folder);
    // Read before setContent, because getParent uses parentId and setContent overwrites it with
    // the new value.
    FolderAdapter oldParent = getParent();
    Long newParentId = null;
    if (folder != null) {
      FolderAdapter folderAdapter = (FolderAdapter) folder;
      newParentId = folderAdapter.getId();
    }
    // The name and description arguments are null here, and the returned transferable replaces all
    // local fields, including parentId.
    setContent(update(id, null, null, newParentId));
    // The folders' local child lists are changed only after the server has accepted the move.
    if (oldParent != null)
      oldParent.remove(this);
    if (folder != null) {
      FolderAdapter folderAdapter = (FolderAdapter) folder;
      folderAdapter.add(this);
    }
  }

  protected void checkModifiable() {
    hierarchy.checkModifiable();
  }

  /**
   * Throws an exception if the elements to be moved are children of themselves
   * 
   * @param folder
   * @throws IllegalMoveException
   */
  private void checkMove(AttachedFolder folder) throws IllegalMoveException {
    // Walks up from the target folder. Moving folder A into its grandchild C visits C, then B,
    // then A, which is this node, so the move throws. A null target, meaning top level, skips the
    // loop.
    while (folder != null) {
      if (folder == this)
        throw new IllegalMoveException("Can not move element into own child.");
      folder = folder.getParent();
    }
  }

  @Override
  public void setName(String name) {
    if (name == null)
      throw new NullPointerException();
    name = StringHelper.repairNewLines(name); // Fixing newline characters in
                                              // name.
    checkModifiable();
    // The current parentId is passed so that renaming leaves the element in its folder.
    setContent(update(id, name, null, parentId));
  }

  @Override
  public User getCreationUser() {
    // Users are stored as string keys and resolved through UserService on every call.
    return getUserService().findUser(creationUser);
  }

  @Override
  public String getDescription() {
    return description;
  }

  @Override
  public User getModificationUser() {
    return getUserService().findUser(modificationUser);
  }

  @Override
  public void setDescription(String descrition) {
    if (descrition == null)
      throw new NullPointerException();
    descrition = StringHelper.repairNewLines(descrition); // Fixing newline
                                                        // characters in description.
    checkModifiable();
    setContent(update(id, null, descrition, parentId));
  }

  @Override
  public Date getCreationDate() {
    // The time is kept as epoch milliseconds; each call returns a new Date.
    return new Date(creationDate);
  }

  @Override
  public Date getModificationDate() {
    return new Date(modificationDate);
  }

  private UserService getUserService() {
    return getHierarchyAdapter().getUserService();
  }

  protected AttachedFileHierarchyAdapter getHierarchyAdapter() {
    return hierarchy;
  }

  protected AbstractFileAdapter getAdapter(Long id) {
    return getHierarchyAdapter().getAdapter(id);
  }

  //// SERVER ACCESSORS /////

  protected AbstractFileController getController() {
    return getHierarchyAdapter().getController();
  }

  protected SimpleFileService getSimpleFileService() {
    return getHierarchyAdapter().getSimpleFileService();
  }

  /**
   * Overwrites every cached field except hierarchy and the cached SimpleFile. blobRefId is reset
   * to null and set again only for a FileTransferable, so folders carry no blob reference.
   */
  protected void setContent(AbstractFileTransferable file) {
    this.id = file.getId();
    this.name = file.getName();
    this.description = file.getDescription();
    this.modificationUser = file.getModificationInfo().getModificationUser();
    this.modificationDate = file.getModificationInfo().getModificationDate();
    this.creationUser = file.getModificationInfo().getCreationUser();
    this.creationDate = file.getModificationInfo().getCreationDate();
    this.parentId = file.getParentId();
    this.blobRefId = null;
    if (file instanceof FileTransferable) {
      this.blobRefId = ((FileTransferable) file).getBlobRefId();
    }
  }

  /*
   * (non-Javadoc)
   * 
   * @see
   * com.obbebex.ite.model.common.api.file.AbstractFile#getChilds()
   */
  @Override
  abstract public List<? extends AbstractFile> getChilds();

  /**
   * The server access to the update functionality
   * 
   * @param id
   * @param name
   * @param description
   * @param parentId
   * @return
   */
  abstract protected AbstractFileTransferable update(long id, String name, String description, Long parentId);

  @Override
  /*
   * (non-Javadoc)
   * @see
   * com.obbebex.ite.model.common.api.file.AbstractFile#getHierarchy()
   */
  public AttachedFileHierarchyAdapter getHierarchy() {
    return hierarchy;
  }

  public void setBlobRefId(Long blobRefId) {
    this.blobRefId = blobRefId;
  }

  public Long getBlobRefId() {
    return blobRefId;
  }

  public void setSimpleFile(SimpleFile file) {
    // A null argument is ignored, so the existing blob and blobRefId stay.
    if (file == null) return;
    this.file = file;
    blobRefId = file.getId();
  }

  protected Project getProject() {
    return hierarchy.getProject();
  }

  /**
   * Returns null when there is no blob reference. Otherwise it loads the blob on first use, and
   * loads it again when the cached blob's id differs from blobRefId, for example after setContent
   * brought a new reference.
   */
  public SimpleFile getSimpleFile() {
    SimpleFileService sfs = getSimpleFileService();
    Long blobRefId = getBlobRefId();
    if (file == null) {
      if (blobRefId == null) {
        return null;
      }
      file = sfs.getSimpleFile(getProject(), blobRefId, true);
    }
    else {
      if (file.getId() != blobRefId) {
        file = sfs.getSimpleFile(getProject(), blobRefId, true);
      }
    }
    return file;
  }

}
