/*
 * Answers history queries for a whole project, a class of elements or a single element. Dates
 * become millisecond bounds, and the project and its history controller are found through service
 * lookups. The transferables that come back are wrapped as HistoryEntryAdapter objects. Their
 * element references all share the one ModificationLogServiceImpl taken in the constructor, so
 * names and objects are resolved later through that service's extensions. The object-based queries
 * first map an element to project and element ids through the id service register, then delegate
 * to the id-based query.
 */
package com.obbebex.ite.model.common.impl.history;

import com.obbebex.ite.history.server.api.ElementReferenceTransferable;
import com.obbebex.ite.history.server.api.HistoryController;
import com.obbebex.ite.history.server.api.HistoryTransferable;
import com.obbebex.ite.model.Activator;
import com.obbebex.ite.model.common.api.exception.BugException;
import com.obbebex.ite.model.common.api.history.ElementReference;
import com.obbebex.ite.model.common.api.history.HistoryEntry;
import com.obbebex.ite.model.common.api.history.HistoryService;
import com.obbebex.ite.model.common.api.history.ModificationLogService;
import com.obbebex.ite.model.common.api.service.BundleContextServiceLookup;
import com.obbebex.ite.model.common.api.service.IdService;
import com.obbebex.ite.model.common.api.service.IdServiceRegister;
import com.obbebex.ite.model.common.api.service.ServiceLookup;
import com.obbebex.ite.model.common.api.service.VersionIdService;
import com.obbebex.ite.model.common.api.versioning.Version;
import com.obbebex.ite.model.project.api.Project;
import com.obbebex.ite.model.project.api.ProjectControllerAccess;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class HistoryServiceImpl implements HistoryService {


  /**
   * Held as the concrete type because ElementReferenceImpl calls getClassName(Project,
   * ElementReferenceImpl), which only the concrete class declares.
   */
  private final ModificationLogServiceImpl modificationLogService;
  private final ServiceLookup serviceLookup;
  
  public HistoryServiceImpl() {
    ServiceLookup serviceLookup = new BundleContextServiceLookup(Activator.getBundleContext());
    
    // The cast throws ClassCastException if another ModificationLogService implementation is
    // registered; a missing service makes construction fail with NullPointerException.
    ModificationLogServiceImpl modificationLogService = (ModificationLogServiceImpl)serviceLookup.getService(ModificationLogService.class);
    if (modificationLogService == null) {
      throw new NullPointerException();
    }
    
    this.serviceLookup = serviceLookup;
    this.modificationLogService = modificationLogService;
    
  }



  private HistoryController getHistoryController(Project project) {
    // Both lookups run on every query; this object caches neither the controller access nor the
    // controller.
    ProjectControllerAccess serverControllerAccess = serviceLookup.getSafeService(ProjectControllerAccess.class);
    
    return serverControllerAccess.getSafeController(project, HistoryController.class);
  }


  @Override
  public List<HistoryEntry> getHistory(long projectId, Date startDate, Date endDate) {

    Long start = convert(startDate);
    Long end = convert(endDate);

    Project project = (Project) getProjectIdService().getObject(projectId, projectId);
    // The controller may return null; generateEntries turns that into an empty list.
    List<HistoryTransferable> transferableList= getHistoryController(project).getHistory(projectId, start, end);

    return generateEntries(project, transferableList);
  }

  @Override
  public List<HistoryEntry> getHistory(long projectId, Class<?> elementClass, Date startDate, Date endDate) {
    Long start = convert(startDate);
    Long end = convert(endDate);


    Project project = (Project) getProjectIdService().getObject(projectId, projectId);
    // The class is filtered by its fully qualified name as given by Class.getName().
    List<HistoryTransferable> transferableList = getHistoryController(project).getHistory(projectId, elementClass.getName(), start, end);

    return generateEntries(project, transferableList);
  }

  @Override
  public List<HistoryEntry> getHistory(long projectId, Class<?> elementClass, long elementId, Date startDate, Date endDate) {
    Long start = convert(startDate);
    Long end = convert(endDate);

    Project project = (Project) getProjectIdService().getObject(projectId, projectId);
    List<HistoryTransferable> transferableList = getHistoryController(project).getHistory(projectId, elementClass.getName(), elementId, start, end);
    return generateEntries(project, transferableList);
  }

  @Override
  public <T> List<HistoryEntry> getHistory(Class<T> elementClass, T element, Date startDate, Date endDate) {
    
    IdServiceRegister register = serviceLookup.getSafeService(IdServiceRegister.class);
    
    Long projectId = null;
    Long elementId = null;

    // Version elements first try their dedicated VersionIdService; if it is absent or yields a
    // null project or element id, the general IdService below is used instead.
    if (Version.class.isAssignableFrom(elementClass)) {
      // The unchecked cast relies on the isAssignableFrom test above, which ensures the class is a
      // Version subtype.
      VersionIdService<Version> idService = register.getVersionIdService((Class<Version>) elementClass);
      if (idService != null) {
        projectId = idService.getProjectId((Version)element);
        elementId = idService.getElementId((Version)element);
      }
    }
    
    if ((projectId == null) || (elementId == null)) {

      
      IdService<T> idService = register.getIdService(elementClass);
      if (idService == null) {
        // Without any id service the element cannot be mapped to ids, and this is reported as a
        // BugException.
        throw new BugException("Missing id service for " + elementClass);
      }

      projectId = idService.getProjectId(element);
      elementId = idService.getId(element);
    }
    
    // If the general id service returns a null project or element id, unboxing here throws
    // NullPointerException.
    return getHistory(projectId.longValue(), elementClass, elementId.longValue(), startDate, endDate);

  }

  @Override
  public <T> List<HistoryEntry> getHistory(Class<T> elementClass,
      T element) {
    // Both date bounds are passed on as null.
    return getHistory(elementClass, element, null,null);
  }

  private static Long convert(Date date) {
    // Gives epoch milliseconds, e.g. new Date(1500L) becomes 1500L; a null date is passed on as a
    // null bound.
    return (date == null) ? null : Long.valueOf(date.getTime());
  }

  @Override
  public List<HistoryEntry> getHistory(Project project, Date startDate, Date endDate) {
    Long start = convert(startDate);
    Long end = convert(endDate);
    
    
    // Unlike the id-based queries, the id is taken from the project object; a null id from the id
    // service throws on unboxing below.
    Long projectId = getProjectIdService().getProjectId(project);
    List<HistoryTransferable> transferableList= getHistoryController(project).getHistory(projectId.longValue(), start, end);
    
    return generateEntries(project, transferableList);
  }

  private IdService<Project> getProjectIdService() {
    IdServiceRegister register = serviceLookup.getSafeService(IdServiceRegister.class);
    return register.getIdService(Project.class);
  }

  
  private List<HistoryEntry> createHistoryWrappingInstance(Project project, List<HistoryTransferable> transferables) {
    List<HistoryEntry> entries = new ArrayList<HistoryEntry>();
    for(HistoryTransferable transferable : transferables) {
      
      // Null items in the controller's list are skipped rather than wrapped.
      if (transferable == null) {
        continue;
      }
      
      List<ElementReference> references = createReferenceWrappingInstances(project, transferable);

      HistoryEntryAdapter adapter = new HistoryEntryAdapter(transferable, references);
      
      entries.add(adapter);
    }
    
    return entries;
  }

  
  private List<ElementReference> createReferenceWrappingInstances(Project project, HistoryTransferable transferable) {
    List<ElementReference> references = new ArrayList<ElementReference>();
    List<ElementReferenceTransferable> involvedElements = transferable.getInvolvedElements();
    
    for(ElementReferenceTransferable involvedElement : involvedElements) {
      // Each reference shares this service and project; a null element class from the server
      // throws NullPointerException in the ElementReferenceImpl constructor.
      ElementReference elementReference = new ElementReferenceImpl(modificationLogService, project, involvedElement.getElementId(), involvedElement.getElementClass());
      
      references.add(elementReference);
    }
    return references;
  }

  private List<HistoryEntry> generateEntries(Project project, 
      List<HistoryTransferable> transferables) {
    // A null controller result yields a fresh, empty, mutable list.
    if (transferables == null) {
      return new ArrayList<HistoryEntry>();
    }

    List<HistoryEntry> wrappedList= createHistoryWrappingInstance(project, transferables);

    if (wrappedList == null) {
      return new ArrayList<HistoryEntry>();
    }

    return wrappedList;
    
  }

}
