/*
 * Leaf node of the attached-file tree that adds a size and blob content. loadFromFile creates a
 * blob if there is none, reports the new length to the server and uploads the data. It then sends
 * an update with the current name, description and parent so that the blob reference is stored,
 * and refreshes from the reply. storeIntoFile and loadContent read the blob; a missing blob is
 * logged and yields nothing or an empty array.
 */
package com.obbebex.ite.model.common.impl.file;

import com.obbebex.ite.common.server.api.AbstractFileTransferable;
import com.obbebex.ite.common.server.api.FileTransferable;
import com.obbebex.ite.model.common.api.blobstream.DataSizeMeasuringUnit;
import com.obbebex.ite.model.common.api.blobstream.SimpleFile;
import com.obbebex.ite.model.common.api.blobstream.SimpleFileService;
import com.obbebex.ite.model.common.api.exception.ElementInUseException;
import com.obbebex.ite.model.common.api.file.AbstractFile;
import com.obbebex.ite.model.common.api.file.AttachedFile;
import com.obbebex.ite.util.LogHelper;

import java.io.File;
import java.io.IOException;
import java.util.List;

import org.slf4j.Logger;

public class FileAdapter extends AbstractFileAdapter implements AttachedFile {
  private long size;
  private static final Logger logger = LogHelper.getLogger();

  public FileAdapter(AttachedFileHierarchyAdapter hierarchy) {
    super(hierarchy);
  }

  /*
   * (non-Javadoc)
   * @see
   * com.obbebex.ite.model.common.api.file.AttachedFile#loadFromFile
   * (java.io.File)
   */
  @Override
  public void loadFromFile(File file) throws IOException {
    checkModifiable();
    long length = file.length();
    // Files larger than Integer.MAX_VALUE bytes are rejected before any server call; a 3 GB file
    // fails here.
    if (length > Integer.MAX_VALUE) {
      throw new IllegalArgumentException("File '" + file.getName() + "' is too large");
    }
    SimpleFileService simpleFileService = getSimpleFileService();
    SimpleFile simpleFile = getSimpleFile();
    if (simpleFile == null) {
      // setSimpleFile records the new blob's id in blobRefId, so the update below passes it to the
      // server.
      simpleFile = simpleFileService.createSimpleFile(getProject(), true, true);
      setSimpleFile(simpleFile);
    }
    // The server is told the new length before the content is written into the blob.
    getController().saveFile(getId(), length);
    simpleFile.setFile(file);
    FolderAdapter parent = getParent();
    Long parentId = null;
    if (parent != null) parentId = parent.getId();
    AbstractFileTransferable transferable = update(getId(), getName(), getDescription(), parentId);
    setContent(transferable);
  }

  /*
   * (non-Javadoc)
   * @see
   * com.obbebex.ite.model.common.api.file.AttachedFile#storeIntoFile
   * (java.io.File)
   */
  @Override
  public void storeIntoFile(File file) throws IOException {
    SimpleFile simpleFile = getSimpleFile();
    if (simpleFile == null) {
      logger.info("FileAdapter.storeIntoFile(): No file to download");
      return;
    }
    simpleFile.getFile(file);
  }

  @Override
  public List<? extends AbstractFile> getChilds() {
    return null;
  }

  @Override
  public boolean hasChilds() {
    return false;
  }

  @Override
  public boolean isLeaf() {
    return true;
  }

  @Override
  protected AbstractFileTransferable update(long id, String name, String description, Long parentId) {
    // The current blob reference goes with every update, so renaming or moving the file keeps its
    // content link.
    return getController().updateFile(id, name, description, parentId, getBlobRefId());
  }

  @Override
  protected void setContent(AbstractFileTransferable file) {
    super.setContent(file);
    // The cast means file adapters must always receive a FileTransferable.
    this.size = ((FileTransferable) file).getSize();
  }

  @Override
  public long getSize() {
    return size;
  }

  @Override
  public String getSize(DataSizeMeasuringUnit unit) {
    SimpleFile sf = getSimpleFile();
    // Without a blob the stored byte count is returned as a plain number, and the unit is ignored.
    if (sf == null) return Long.toString(size);
    return getSimpleFile().getFilesize(unit);
  }

  @Override
  public boolean isDeletePossible() {
    // Asks the server on every call; the answer is not cached.
    return getController().isDeleteFilePossible(getId());
  }

  @Override
  public void delete() throws ElementInUseException {
    checkModifiable();
    getHierarchyAdapter().delete(this);
  }

  /* (non-Javadoc)
   * @see com.obbebex.ite.model.common.api.file.AttachedFile#loadContent()
   */
  @Override
  public byte[] loadContent() {
    SimpleFile simpleFile = getSimpleFile();
    if (simpleFile == null) {
      logger.info("FileAdapter.loadContent(): No file to download");
      // A missing blob and a failed read both return an empty array, so callers cannot tell either
      // apart from an empty file.
      return new byte[0];
    }
    try {
      return simpleFile.getFile();
    }
    catch (IOException e) {
      logger.error("FileAdapter.loadContent(): Reading file content failed", e);
      return new byte[0];
    }
  }

}
