/*
 * Folder node of a file hierarchy that stores only its children's ids and looks each child up
 * through the shared hierarchy adapter when asked. New children are created by the hierarchy,
 * recorded here by id and then given this folder as parent. Server data replaces the id list
 * through setContent, while add and remove adjust it one child at a time. Changing operations call
 * checkModifiable first, then go to the hierarchy adapter or the controller.
 */
package com.obbebex.ite.model.common.impl.file;

import com.obbebex.ite.common.server.api.AbstractFileTransferable;
import com.obbebex.ite.common.server.api.FolderTransferable;
import com.obbebex.ite.model.common.api.document.IllegalMoveException;
import com.obbebex.ite.model.common.api.exception.BugException;
import com.obbebex.ite.model.common.api.exception.ElementInUseException;
import com.obbebex.ite.model.common.api.file.AbstractFile;
import com.obbebex.ite.model.common.api.file.AttachedFile;
import com.obbebex.ite.model.common.api.file.AttachedFolder;
import com.obbebex.ite.util.LogHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.slf4j.Logger;

class FolderAdapter extends AbstractFileAdapter implements AttachedFolder {

  private final static Logger logger = LogHelper.getLogger();

  
  /**
   * Ids are kept in creation or server order; getChilds sorts only the copy it returns, so this
   * order is not the display order.
   */
  private final List<Long> childIds = new ArrayList<Long>();
  
  public FolderAdapter(AttachedFileHierarchyAdapter hierarchy) {
    super(hierarchy);
  }
  
  
  @Override
  public AttachedFile createFile() {
    
    checkModifiable();
    
    AttachedFile file = getHierarchyAdapter().createFile();
    // The id is recorded before setParent runs; add skips ids already present, so a later add of
    // this same child still leaves one entry.
    childIds.add(((AbstractFileAdapter)file).getId());
    
    try {
      file.setParent(this);
    } catch (IllegalMoveException e) {
      // A brand-new element that refuses this folder as parent is reported as an unchecked
      // BugException instead of the checked IllegalMoveException.
      throw new BugException("Defining parent for new element failed", e);
    }
    
    return file;
  }

  @Override
  public AttachedFolder createFolder() {
    checkModifiable();
    
    AttachedFolder folder = getHierarchyAdapter().createFolder();
    childIds.add(((AbstractFileAdapter) folder).getId());
    try {
      folder.setParent(this);
    } catch (IllegalMoveException e) {
      throw new BugException("Defining parent for new element failed", e);
    }
    return folder;
  }

  @Override
  public List<? extends AbstractFile> getChilds() {
    
    List<AbstractFileAdapter> children = new ArrayList<AbstractFileAdapter>(childIds.size());
    for(Long id: childIds) {
      // An id with no adapter means the id list and the hierarchy disagree; the whole call fails
      // rather than returning a partial list.
      AbstractFileAdapter child = getAdapter(id);
      if (child == null) {
        String msg = "Missing File element for id " + id;
        logger.error("Bug: " + msg);
        throw new BugException(msg);
      }
      
      children.add(child);
    }
    
    Collections.sort(children, AttachedFileHierarchyAdapter.getFileComparator());
    
    return children;
  }
  
  @Override
  public boolean hasChilds() {
    // Every child is resolved and sorted just to test emptiness, so this also throws BugException
    // when any id cannot be resolved.
    List<? extends AbstractFile> childs = getChilds();
    if (childs.size() > 0) {
      return true;
    } else {
      return false;
    }
  }

  @Override
  public boolean isLeaf() {
    // A folder is never a leaf, even when it has no children.
    return false;
  }


  @Override
  protected void setContent(AbstractFileTransferable file) {
    super.setContent(file);
    // The cast throws ClassCastException for a non-folder transferable; otherwise the id list is
    // replaced wholesale by the ids of its children, in their order.
    setChildIds((FolderTransferable) file);
    
  }


  protected void setChildIds(FolderTransferable folder) {
    childIds.clear();
    
    for(AbstractFileTransferable file : folder.getChildren()) {
      childIds.add(file.getId());
    }
    
  }

  @Override
  protected AbstractFileTransferable update(long id, String name, String description, Long parentId) {
    return getController().updateFolder(id, name, description, parentId);
  }
  
  @Override
  public void delete() throws ElementInUseException {
    checkModifiable();
    getHierarchyAdapter().delete(this);
  }
  

  protected void remove(AbstractFileAdapter file) {
    
    // Removes the first entry equal to the boxed id rather than an element at an index; an id that
    // is not in the list leaves it unchanged.
    childIds.remove(Long.valueOf(file.getId()));

  }

  protected void add(AbstractFileAdapter file) {
    Long id = file.getId();
    // Ids already present are skipped, so each child is listed at most once.
    if (!childIds.contains(id)) {
      childIds.add(id);
    }
  }

  @Override
  public boolean isDeletePossible() {
    return getController().isDeleteFolderPossible(getId());
  }
}
