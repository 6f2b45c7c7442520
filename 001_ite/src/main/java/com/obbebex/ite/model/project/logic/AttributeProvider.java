/*
 * Caches each project's attributes from the remote ProjectController for a two-second window and
 * routes attribute reads, creates, updates and deletes through one ProjectProvider per Project.
 * Each public method looks up the project's provider in providerMap and delegates to it. The
 * provider keeps two maps under one read-write lock: the fetched ProjectAttribute and the time it
 * was stored, keyed by attribute id. Writes check rights, call the controller, and then store the
 * controller's returned attribute in the cache. Creation and deletion also fire an event through
 * the project service after the provider has finished.
 */
package com.obbebex.ite.model.project.logic;

import com.obbebex.ite.model.common.api.exception.BugException;
import com.obbebex.ite.model.common.api.exception.MissingRightException;
import com.obbebex.ite.model.common.api.service.ServiceLookup;
import com.obbebex.ite.model.event.util.EventFactory;
import com.obbebex.ite.model.project.api.Attribute;
import com.obbebex.ite.model.project.api.Project;
import com.obbebex.ite.model.project.api.ProjectControllerAccess;
import com.obbebex.ite.model.project.util.ProjectMap;
import com.obbebex.ite.model.project.util.ProjectMapFactory;
import com.obbebex.ite.project.server.api.ProjectAttribute;
import com.obbebex.ite.project.server.api.ProjectController;

import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

public class AttributeProvider {

  /**
   * Freshness window in milliseconds: a cached entry younger than this is served without a
   * controller call.
   */
  private static final long WAIT_TIME = 2 * 1000L;

  protected final ProjectServiceImpl projectService;

  protected final ProjectControllerAccess controllerAccess;

  private final ProjectMap<ProjectProvider> providerMap;

  /**
   * Holds the cache state for a single project; every access to the two maps and allTimeStamp goes
   * through lock.
   */
  private final class ProjectProvider {

    private final ReadWriteLock lock;

    private final long projectId;

    private final Project project;

    /**
     * Values may be null if the controller returned null for a single-id lookup; getAttributes
     * filters those out of its cached result.
     */
    private final Map<Long, ProjectAttribute> transferableMap;

    private final Map<Long, Long> timestampMap;

    /**
     * Time of the last full fetch. Long.MIN_VALUE plus WAIT_TIME is still far in the past, so the
     * first getAttributes call always asks the controller.
     */
    private long allTimeStamp;

    protected ProjectProvider(Project project) {
      if (project == null) {
        throw new IllegalArgumentException("Project argument is null.");
      }
      this.project = project;
      // The numeric id is resolved once here and reused for getAttributes and createAttribute.
      projectId = projectService.getIdService().getProjectId(project);
      lock = new ReentrantReadWriteLock();
      allTimeStamp = Long.MIN_VALUE;
      timestampMap = new HashMap<Long, Long>();
      transferableMap = new HashMap<Long, ProjectAttribute>();
    }

    private ProjectController getController() {
      return controllerAccess.getControllerAccess(project).getSafeController(ProjectController.class);
    }

    private long now() {
      return System.currentTimeMillis();
    }

    protected ProjectAttribute getAttribute(AttributeAdapter attributeAdapter, final long attributeId) {
      lock.readLock().lock();
      try {
        final Long lastTimeStamp = timestampMap.get(attributeId);
        // Example: an entry stored at 10,000 ms is returned from the cache for calls at 10,000 to
        // 11,999 ms; at 12,000 ms the check fails and the controller is asked again.
        if (lastTimeStamp != null && now() < lastTimeStamp + WAIT_TIME) {
          return transferableMap.get(attributeId);
        }
      } finally {
        lock.readLock().unlock();
      }

      // The controller call runs with no lock held, so readers are not blocked during it.
      // Concurrent misses may each fetch, and the later put overwrites the earlier one.
      final ProjectController controller = getController();
      final ProjectAttribute transferable = controller.getAttribute(attributeId);
      lock.writeLock().lock();
      try {
        timestampMap.put(attributeId, now());
        transferableMap.put(attributeId, transferable);
      } finally {
        lock.writeLock().unlock();
      }

      return transferable;
    }

    protected List<? extends ProjectAttribute> getAttributes() {
      lock.readLock().lock();
      try {
        // The cached path returns everything now in transferableMap, including entries added,
        // updated or removed since the last full fetch.
        if (now() < allTimeStamp + WAIT_TIME) {
          final List<ProjectAttribute> projectAttributes = new ArrayList<ProjectAttribute>(
              transferableMap.values());
          // Removes every null value from the list.
          projectAttributes.removeAll(Collections.singleton(null));
          return projectAttributes;
        }
      } finally {
        lock.readLock().unlock();
      }

      final ProjectController controller = getController();
      final List<? extends ProjectAttribute> projectAttributes = controller.getAttributes(projectId);
      final long now = now();

      lock.writeLock().lock();
      try {
        // Both maps are cleared first, so ids the server no longer returns drop out. Every
        // remaining entry gets the same timestamp as the full fetch.
        timestampMap.clear();
        transferableMap.clear();
        this.allTimeStamp = now;
        for (final ProjectAttribute attribute : projectAttributes) {
          final long id = attribute.getId();
          timestampMap.put(id, now);
          transferableMap.put(id, attribute);
        }
        // The controller's own list is returned, not the filtered copy built on the cached path.
        return projectAttributes;
      } finally {
        lock.writeLock().unlock();
      }

    }

    protected ProjectAttribute updateAttributeAttributes(AttributeAdapter adapter, String name, String description,
        long flags, Object value) throws MissingRightException {
      // Rights are checked before any controller call, so a MissingRightException leaves both the
      // server and the cache untouched.
      projectService.checkRights();

      final ProjectController controller = getController();

      final long attributeId = adapter.getId();
      final Attribute.Type type = adapter.getType();
      final AttributeAdapter.BaseType baseType = AttributeAdapter.BaseType.getBaseType(type);
      final String typeName = type.name();
      final ProjectAttribute transferable;
      // The casts below require BaseType.getBaseType to map a type to the class that
      // convertToBaseType yields: a DATE becomes a Long, a URL becomes a String. A mismatch throws
      // ClassCastException.
      switch (baseType) {
      case STRING:
        final String sValue = (String) convertToBaseType(value, type);
        transferable = controller.updateStringAttribute(attributeId, name, description, sValue, typeName, flags);
        break;
      case LONG:
        final Long lValue = (Long) convertToBaseType(value, type);
        transferable = controller.updateLongAttribute(attributeId, name, description, lValue, typeName, flags);
        break;
      case DOUBLE:
        final Double dValue = (Double) convertToBaseType(value, type);
        transferable = controller.updateDoubleAttribute(attributeId, name, description, dValue, typeName, flags);
        break;
      default:
        throw new RuntimeException("Unsupported Base Type : " + baseType);
      }

      // The adapter is refreshed with the server's result before it is cached, so a getAttribute
      // within WAIT_TIME returns this same object.
      adapter.updateTransferable(transferable);

      saveTransferable(transferable);

      return transferable;
    }

    /**
     * Stamps the entry with the current time, so it counts as fresh for the next WAIT_TIME ms.
     */
    private void saveTransferable(ProjectAttribute transferable) {
      lock.writeLock().lock();
      try {
        final long id = transferable.getId();
        timestampMap.put(id, now());
        transferableMap.put(id, transferable);
      } finally {
        lock.writeLock().unlock();
      }
    }

    /**
     * nur fuer das Valuetransferobject
     */
    private Object convertToBaseType(Object object, final Attribute.Type type) {
      // The raw object first goes through type.getValue. For DATE and URL that result is then cast
      // and dereferenced, so a null result there throws NullPointerException.
      final Object value = type.getValue(object);
      // There is no default branch. Any type not listed falls out of the switch to the
      // BugException below.
      switch (type) {
      case STRING:
      case NUMBER:
      case FLOAT:
        return value;
      case DATE:
        // Dates travel as epoch milliseconds in a Long.
        return ((Date) value).getTime();
      case URL:
        return ((URL) value).toString();
      }
      throw new BugException("Missing type handling: " + type);
    }

    /**
     * Every new attribute starts as "New Attribute" with an empty description, flags 0 and the
     * type's default value. Callers rename it afterwards if needed.
     */
    protected ProjectAttribute createAttribute(final AttributeAdapter.BaseType baseType, final Attribute.Type type)
        throws MissingRightException {
      projectService.checkRights();

      final ProjectController controller = getController();

      final String name = "New Attribute";
      final String description = "";
      final int flags = 0;

      final String typeName = type.name();
      final ProjectAttribute transferable;
      switch (baseType) {
      case STRING:
        final String sValue = (String) convertToBaseType(type.getDefaultValue(), type);
        transferable = controller.createStringAttribute(projectId, name, description, sValue, typeName, flags);
        break;
      case LONG:
        final Long lValue = (Long) convertToBaseType(type.getDefaultValue(), type);
        transferable = controller.createLongAttribute(projectId, name, description, lValue, typeName, flags);
        break;
      case DOUBLE:
        final Double dValue = (Double) convertToBaseType(type.getDefaultValue(), type);
        transferable = controller.createDoubleAttribute(projectId, name, description, dValue, typeName, flags);
        break;
      default:
        throw new RuntimeException("Unsupported Base Type : " + baseType);
      }

      // Only the provider cache is filled here; the adapter cache entry is created by the caller.
      saveTransferable(transferable);

      return transferable;
    }

    /**
     * Order matters: rights check, server delete, adapter cache, then the local maps. If the
     * controller throws, neither cache is changed.
     */
    protected void deleteAttribute(final AttributeAdapter adapter) throws MissingRightException {

      final long attributeId = adapter.getId();
      projectService.checkRights();
      final ProjectController controller = getController();
      controller.deleteAttribute(attributeId);

      final AttributeCache attributeCache = projectService.getAttributeCache();
      attributeCache.removeAttributeAdapter(this.project, attributeId);

      lock.writeLock().lock();
      try {
        timestampMap.remove(attributeId);
        transferableMap.remove(attributeId);
      } finally {
        lock.writeLock().unlock();
      }

    }

    /**
     * Unlike deleteAttribute, this makes no rights check and no controller call; it only drops the
     * attribute from both caches.
     */
    protected void removeAttribute(final AttributeAdapter adapter) {

      final long attributeId = adapter.getId();

      final AttributeCache attributeCache = projectService.getAttributeCache();
      attributeCache.removeAttributeAdapter(this.project, attributeId);

      lock.writeLock().lock();
      try {
        timestampMap.remove(attributeId);
        transferableMap.remove(attributeId);
      } finally {
        lock.writeLock().unlock();
      }

    }

  }

  public AttributeProvider(ServiceLookup serviceLookup, ProjectServiceImpl projectService) {
    super();
    // Both arguments are checked before any field is set.
    if (serviceLookup == null || projectService == null) {
      throw new NullPointerException();
    }
    this.projectService = projectService;
    this.controllerAccess = serviceLookup.getSafeService(ProjectControllerAccess.class);

    this.providerMap = createProviderMap();
  }

  /**
   * ProjectMap hands out ProjectProvider instances built by this factory. It uses the project
   * service's own ServiceLookup, not the one passed to the constructor.
   */
  private ProjectMap<ProjectProvider> createProviderMap() {
    final ProjectMap.ObjectFactory<ProjectProvider> factory = new ProjectMap.ObjectFactory<ProjectProvider>() {

      public ProjectProvider create(Project project) {
        return new ProjectProvider(project);
      }
    };
    return ProjectMapFactory.createProjectMap(this.projectService.getServiceLookup(), factory);
  }

  public ProjectAttribute getAttribute(AttributeAdapter attributeAdapter, final long attributeId) {
    final Project project = attributeAdapter.getProject();
    return providerMap.get(project).getAttribute(attributeAdapter, attributeId);
  }

  public List<? extends ProjectAttribute> getAttributes(final Project project) {
    return providerMap.get(project).getAttributes();
  }

  /**
   * The update methods differ only in which value comes from the argument. The other three are
   * read from the adapter, so the controller always receives a full set of name, description,
   * flags and value.
   */
  public ProjectAttribute updateName(AttributeAdapter adapter, String name) throws MissingRightException {
    final String description = adapter.getDescription();
    final long flags = adapter.getFlags();
    final Object value = adapter.getValue();

    return updateAttributeAttributes(adapter, name, description, flags, value);
  }

  public ProjectAttribute updateDescription(AttributeAdapter adapter, String description) throws MissingRightException {
    final String name = adapter.getName();
    final long flags = adapter.getFlags();
    final Object value = adapter.getValue();

    return updateAttributeAttributes(adapter, name, description, flags, value);
  }

  public ProjectAttribute updateFlags(AttributeAdapter adapter, long flags) throws MissingRightException {
    final String description = adapter.getDescription();
    final String name = adapter.getName();
    final Object value = adapter.getValue();

    return updateAttributeAttributes(adapter, name, description, flags, value);
  }

  public ProjectAttribute updateValue(AttributeAdapter adapter, Object value) throws MissingRightException {
    final String description = adapter.getDescription();
    final String name = adapter.getName();
    final long flags = adapter.getFlags();

    return updateAttributeAttributes(adapter, name, description, flags, value);
  }

  private ProjectAttribute updateAttributeAttributes(AttributeAdapter adapter, String name, String description,
      long flags, Object value) throws MissingRightException {
    final Project project = adapter.getProject();
    final ProjectProvider projectProvider = providerMap.get(project);
    return projectProvider.updateAttributeAttributes(adapter, name, description, flags, value);
  }

  /**
   * The projectId argument is not used; the provider uses the id resolved when it was built. The
   * created event fires only after the new attribute has been cached.
   */
  public ProjectAttribute createAttribute(final Project project, final long projectId,
      final AttributeAdapter.BaseType baseType, final Attribute.Type type) throws MissingRightException {

    final ProjectAttribute newAttribute = providerMap.get(project).createAttribute(baseType, type);

    projectService.fireEvent(EventFactory.createObjectCreatedEvent(newAttribute));

    return newAttribute;
  }

  public void deleteAttribute(final AttributeAdapter adapter) throws MissingRightException {

    final Project project = adapter.getProject();

    providerMap.get(project).deleteAttribute(adapter);

    // The deleted event fires only if the provider's delete completed without throwing.
    projectService.fireEvent(EventFactory.createObjectDeletedEvent(adapter));

  }

  /**
   * Der Attribute wird aus dem Cache entfernt.
   */
  public void removeAttribute(AttributeAdapter adapter) {
    final Project project = adapter.getProject();
    providerMap.get(project).removeAttribute(adapter);
  }
}
