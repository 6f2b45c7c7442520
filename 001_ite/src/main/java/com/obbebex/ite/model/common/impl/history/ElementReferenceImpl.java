/*
 * Immutable pointer to a logged element, given by class name and id within one project. Its
 * object, display name and class label are worked out on each call by the modification log
 * service, and nothing is cached, so every getter repeats the extension lookup.
 */
package com.obbebex.ite.model.common.impl.history;

import com.obbebex.ite.model.common.api.history.ElementReference;
import com.obbebex.ite.model.project.api.Project;

public class ElementReferenceImpl implements ElementReference {


  private final long elementId;
  private final String elementClass;
  private final ModificationLogServiceImpl service;
  private final Project project;
  
  public ElementReferenceImpl(ModificationLogServiceImpl service, Project project, long elementId, String elementClass) {
    super();
    
    // Service, project and class name are all required up front because every getter passes them
    // to the service; the id is a primitive and needs no check.
    if (service == null) {
      throw new NullPointerException();
    }

    if (project == null) {
      throw new NullPointerException();
    }

    if (elementClass == null) {
      throw new NullPointerException();
    }

    this.elementId = elementId;
    this.elementClass = elementClass;
    this.service = service;
    this.project = project;
  }



  @Override
  public String getElementClass() {
    return elementClass;
  }


  @Override
  public long getElementId() {
    return elementId;
  }


  @Override
  public Object getReferencedObject() {
    return service.resolveObject(project, this);
  }


  @Override
  public String getName() {
    return service.getName(project, this);
  }


  @Override
  public String getClassName() {
    return service.getClassName(project, this);
  }
  
}
