/*
 * Connects attached files and folders to the modification log. It reports which class names and
 * types it handles and turns a logged id back into an object through the IdService registered for
 * AbstractFile. It also supplies display names and class labels. Drag identifiers are not
 * supported.
 */
package com.obbebex.ite.model.common.impl.file;

import com.obbebex.ite.model.common.api.file.AbstractFile;
import com.obbebex.ite.model.common.api.file.AttachedFile;
import com.obbebex.ite.model.common.api.file.AttachedFolder;
import com.obbebex.ite.model.common.api.history.ModificationLogExtension;
import com.obbebex.ite.model.common.api.service.IdService;
import com.obbebex.ite.model.common.api.service.IdServiceRegister;
import com.obbebex.ite.model.common.api.service.ServiceLookup;
import com.obbebex.ite.model.project.api.Project;

public class AbstractFileLogExtension implements ModificationLogExtension {

  private ServiceLookup sl;

  public AbstractFileLogExtension(ServiceLookup sl) {
    this.sl = sl;
  }

  @Override
  public boolean isSupported(String objectClass) {
    // Exact string match against nine names; any other name gives false. AttachedFileReference is
    // accepted here, but getClassName(String) has no label for it and returns it unchanged.
    if (!objectClass.equals("AttachedFile") && !objectClass.equals("AttachedFileAdapter")
        && !objectClass.equals("AttachedFileReference")
        && !objectClass.equals("File") && !objectClass.equals("FileAdapter")
        && !objectClass.equals("AttachedFolder") && !objectClass.equals("AttachedFolderAdapter")
        && !objectClass.equals("AbstractFile") && !objectClass.equals("AbstractFileAdapter"))
      return false;
    return true;
  }

  @Override
  public boolean isSupported(Class<?> objectClass) {
    // Accepts types assignable to AttachedFile, AttachedFolder or AbstractFile.
    return AttachedFile.class.isAssignableFrom(objectClass)
        || AttachedFolder.class.isAssignableFrom(objectClass)
        || AbstractFile.class.isAssignableFrom(objectClass);
  }

  @Override
  public Object resolve(Project project, long id) {
    // The project is turned into its numeric id, and the file is looked up by project id and
    // element id; this returns null when no AbstractFile IdService is registered.
    IdServiceRegister register = sl.getSafeService(IdServiceRegister.class);
    IdService<AbstractFile> idService = register.getIdService(AbstractFile.class);
    IdService<Project> projIdServ = register.getIdService(Project.class);
    long projectId = projIdServ.getId(project);
    if (idService != null) {
      AbstractFile object = idService.getObject(projectId, id);
      return object;
    }
    return null;
  }

  @Override
  public String getName(Object object) {
    // Only AttachedFile gets its own name; folders and other objects fall back to toString, and
    // null gives null.
    if (object instanceof AttachedFile) {
      AttachedFile o = (AttachedFile) object;
      return o.getName();
    }
    if (object != null) {
      return object.toString();
    }
    return null;
  }

  @Override
  public boolean isDragSupported(String dragIdentifier) {
    return false;
  }

  @Override
  public Object resolveDragIdentifier(Project project, String dragIdentifier) {
    return null;
  }

  @Override
  public String getClassName(Object object) {
    // File is tested before folder, so an object that is both gets the file label; anything else,
    // null included, gives null.
    if (object instanceof AttachedFile) {
      return "Attached File";
    }
    if (object instanceof AttachedFolder) {
      return "Attached Folder";
    }
    return null;
  }

  @Override
  public String getClassName(String objectClass) {
    // Names not listed here are returned unchanged as their own label.
    if (objectClass.equals("AttachedFile") || objectClass.equals("AttachedFileAdapter")
        || objectClass.equals("File") || objectClass.equals("FileAdapter")) {
      return "Attached File";
    }
    if (objectClass.equals("AttachedFolder") || objectClass.equals("AttachedFolderAdapter")) {
      return "Attached Folder";
    }
    if (objectClass.equals("AbstractFile") || objectClass.equals("AbstractFileAdapter")) {
      return "Abstract File";
    }
    return objectClass;
  }

  @Override
  public Class<?> getClassOfObject(Object object) {
    // Most specific types come first, so AbstractFile acts only as the fallback for nodes that are
    // neither files nor folders.
    if (object instanceof AttachedFile) {
      return AttachedFile.class;
    }
    if (object instanceof AttachedFolder) {
      return AttachedFolder.class;
    }
    if (object instanceof AbstractFile) {
      return AbstractFile.class;
    }
    return null;
  }

}
