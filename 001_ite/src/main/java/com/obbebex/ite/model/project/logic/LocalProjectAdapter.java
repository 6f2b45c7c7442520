/*
 * Represents a project stored at a local file location, with identity taken from the location's
 * absolute path. Name and description changes are validated, written through the service's
 * LocalProjectCache and then announced as property change events via the service. The open flag
 * starts true. close and open toggle it, throw on a redundant call and fire an event. Attribute
 * access goes through the service's AttributeProvider for server data and its AttributeCache for
 * the Attribute adapters handed to callers.
 */
package com.obbebex.ite.model.project.logic;

import com.obbebex.ite.common.util.NullSafeHelper;
import com.obbebex.ite.common.util.StringHelper;
import com.obbebex.ite.model.common.api.event.IteEvent;
import com.obbebex.ite.model.common.api.exception.MissingRightException;
import com.obbebex.ite.model.common.api.service.IdProvider;
import com.obbebex.ite.model.event.util.EventFactory;
import com.obbebex.ite.model.project.api.Attribute;
import com.obbebex.ite.model.project.api.Project;
import com.obbebex.ite.model.project.api.ProjectAttributes;
import com.obbebex.ite.model.project.api.ProjectPersistence;
import com.obbebex.ite.model.project.api.ProjectType;
import com.obbebex.ite.project.server.api.ProjectAttribute;

import java.io.File;
import java.util.List;

public class LocalProjectAdapter implements Project, IdProvider {

  private final ProjectServiceImpl service;

  private final ProjectType projectType;

  private String name;

  private String description;

  private boolean open;

  private final File location;

  private final long projectId;

  /**
   * Computed once from the location's absolute path so it agrees with equals.
   */
  private final int fHashCode;

  public LocalProjectAdapter(ProjectServiceImpl service, ProjectType projectType, String name, String description,
      File location, long projectId) {
    super();
    this.service = service;
    this.projectType = projectType;
    this.projectId = projectId;

    this.name = name;
    this.description = description;
    this.open = true;
    this.location = location;
    // location must be non-null here; the hash is fixed for the object's lifetime.
    fHashCode = this.location.getAbsolutePath().hashCode();
  }

  /**
   * Leaves service, type and location null and the hash 0.
   */
  protected LocalProjectAdapter() {
    super();
    this.service = null;
    this.projectType = null;
    this.location = null;
    this.projectId = 0L;
    fHashCode = 0;
  }

  public void close() {
    if (!isOpen()) {
      throw new IllegalStateException("Project is not open.");
    }
    // The flag is cleared before the service is notified, so it already sees the project as
    // closed. The event carries the new value, false.
    this.open = false;
    service.notifyProjectClosed(this);
    fireEvent(EventFactory.createPropertyChangeEvent(this, "open", open));
  }

  public void delete() throws MissingRightException {

    final LocalProjectCache localCache = getLocalCache();

    // The cache closes the project before deleting it.
    localCache.closeProject(this);

    localCache.deleteProject(this);
  }

  public String getDescription() {
    return this.description;
  }

  public String getName() {
    return this.name;
  }

  public ProjectPersistence getPersistence() {
    return ProjectPersistence.LOCAL;
  }

  public File getProjectLocation() {
    return location;
  }

  public ProjectType getType() {
    return this.projectType;
  }

  public boolean isOpen() {
    return this.open;
  }

  public void open() {
    if (isOpen()) {
      throw new IllegalStateException("Project is already open.");
    }
    // Unlike close, this does not notify the service; only the property change event fires.
    this.open = true;

    fireEvent(EventFactory.createPropertyChangeEvent(this, "open", open));
  }

  public void setDescription(String description) throws MissingRightException {
    if (description == null) {
      throw new NullPointerException();
    }
    // An unchanged description returns early, with no persist and no event. An empty string is
    // accepted.
    if (NullSafeHelper.equals(getDescription(), description)) {
      return;
    }
    this.description = description;

    getLocalCache().persistChanges();

    fireEvent(EventFactory.createPropertyChangeEvent(this, "description", description));
  }

  public void setName(String name) throws MissingRightException {
    if (name == null) {
      throw new NullPointerException();
    }
    // Unlike the description, a blank name such as "  " is rejected.
    if (StringHelper.isEmptyOrWhite(name)) {
      throw new IllegalArgumentException("Name is empty or contains only whitespaces.");
    }
    if (NullSafeHelper.equals(getName(), name)) {
      return;
    }
    final LocalProjectCache localCache = getLocalCache();
    // The clash check runs before the field changes, so if it throws, the old name stays.
    localCache.checkDoubleName(this, name);
    this.name = name;

    // Reordering runs after the new name is set, then changes are persisted, and only then does
    // the event fire.
    localCache.reorderProjects();

    localCache.persistChanges();

    fireEvent(EventFactory.createPropertyChangeEvent(this, "name", name));
  }

  @Override
  public String toString() {
    // For an InvalidProjectType, the last part shows the prefixed "Unsupported Project: " name.
    return StringHelper.concat(new String[] { "Project[", getName(), ",", getDescription(), ",",
        getPersistence().toString(), ",", getType().getTypeName(), "]" });
  }

  @Override
  public boolean equals(Object obj) {
    if (this == obj) {
      return true;
    }
    // Two adapters on the same absolute path are equal even with different ids or names. Any other
    // object falls back to Object identity.
    if (obj instanceof LocalProjectAdapter) {
      final String this_location = this.location.getAbsolutePath();
      final String that_location = ((LocalProjectAdapter) obj).getProjectLocation().getAbsolutePath();
      return this_location.equals(that_location);
    }
    return super.equals(obj);
  }

  @Override
  public int hashCode() {
    return fHashCode;
  }

  // ////////////////////////////////////////////////////////////////////////////////
  // Helper Methode
  private LocalProjectCache getLocalCache() {
    return service.getLocalCache();
  }

  private void fireEvent(IteEvent event) {
    service.fireEvent(event);
  }

  protected void persist() {
    LocalProjectCache localCache = getLocalCache();
    localCache.persistChanges();
  }

  /**
   * The IdProvider id is the project id.
   */
  public long getId() {
    return this.getProjectId();
  }

  public long getProjectId() {
    return this.projectId;
  }

  public boolean isProjectTypeSupported() {
    return projectType.isSupported();
  }

  /**
   * The provider creates the attribute on the server and fires the created event. Only then does
   * the cache wrap it in the adapter returned here.
   */
  public Attribute createProjectAttribute(Attribute.Type type) throws MissingRightException {

    final AttributeProvider provider = getService().getAttributeProvider();
    final AttributeCache cache = getService().getAttributeCache();

    final AttributeAdapter.BaseType baseType = AttributeAdapter.BaseType.getBaseType(type);

    final ProjectAttribute transferable = provider.createAttribute(this, this.projectId, baseType, type);

    final AttributeAdapter adapter = cache.createAttributeAdapter(this, transferable);

    return adapter;
  }

  public Attribute createProjectAttribute(Attribute.Type type, String name) throws MissingRightException {
    // Creation and renaming are two separate steps: if setName throws, the attribute already
    // exists under the default name "New Attribute".
    final Attribute adapter = createProjectAttribute(type);
    adapter.setName(name);
    return adapter;
  }

  public List<Attribute> getProjectAttributes() {
    final AttributeProvider provider = getService().getAttributeProvider();
    final AttributeCache cache = getService().getAttributeCache();

    final List<? extends ProjectAttribute> transferables = provider.getAttributes(this);

    return cache.getAttributeAdapters(this, transferables);
  }

  public Attribute getProjectAttributeByName(String name) {
    final AttributeProvider provider = getService().getAttributeProvider();
    final AttributeCache cache = getService().getAttributeCache();

    // Uses the same two-second provider cache as getProjectAttributes, so a recent server change
    // may not be seen yet.
    final List<? extends ProjectAttribute> transferables = provider.getAttributes(this);
    return cache.getAttributeAdapterByName(this, transferables, name);
  }

  private ProjectServiceImpl getService() {
    return service;
  }

  public boolean areIndirectLinksEnabled() {

    // Only a STRING attribute counts. Its value is trimmed and lower-cased, so " TRUE " enables
    // links while "yes", a null value, another type or a missing attribute gives false.
    final Attribute indirectLinksAttribute = getProjectAttributeByName(ProjectAttributes.ENABLE_INDIRECT_LINKS);
    if (indirectLinksAttribute != null) {
      final Attribute.Type type = indirectLinksAttribute.getType();
      if (Attribute.Type.STRING == type) {
        final String value = (String) indirectLinksAttribute.getValue();
        if (value != null && value.trim().toLowerCase().equals("true")) {
          return true;
        }
      }
    }
    return false;
  }

}
