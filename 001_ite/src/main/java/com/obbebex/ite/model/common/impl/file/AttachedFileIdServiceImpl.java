/*
 * Maps attached files to their server ids and back. A lookup by id first checks the hierarchy's
 * adapter map. On a miss it calls getFiles to load the whole tree, which registers every node, and
 * then tries again; the result is still null if the id is absent. The casts accept only this
 * package's adapter classes.
 */
package com.obbebex.ite.model.common.impl.file;

import com.obbebex.ite.model.common.api.file.AbstractFile;
import com.obbebex.ite.model.common.api.file.AttachedFileHierarchy;
import com.obbebex.ite.model.common.api.file.AttachedFileIdService;
import com.obbebex.ite.model.common.api.file.AttachedFileProvider;

public class AttachedFileIdServiceImpl implements AttachedFileIdService {

  @Override
  public AbstractFile getFile(AttachedFileHierarchy hierarchy, long id) {
    if (hierarchy == null)
      throw new NullPointerException();
    AttachedFileHierarchyAdapter hierarchyAdapter = (AttachedFileHierarchyAdapter) hierarchy;
    AbstractFileAdapter file = hierarchyAdapter.getAdapter(id);
    if (file != null)
      return file;
    // Load the hierarchy into the Adapter
    hierarchyAdapter.getFiles();
    return hierarchyAdapter.getAdapter(id);
  }

  @Override
  public AbstractFile getFile(AttachedFileProvider provider, long id) {
    if (provider == null)
      throw new NullPointerException();
    // The provider's hierarchy is fetched and then searched like any other.
    AttachedFileHierarchy hierarchy = provider.getAttachedFiles();
    return getFile(hierarchy, id);
  }

  @Override
  public long getId(AbstractFile file) {
    if (file == null)
      throw new NullPointerException();
    AbstractFileAdapter adapter = (AbstractFileAdapter) file;
    return adapter.getId();
  }

}
