package com.obbebex.ite.importer.impl;

import com.obbebex.ite.importer.api.ImportProperties;
import com.obbebex.ite.model.common.api.versioning.Version;
import com.obbebex.ite.model.project.api.Project;

import java.util.List;

/**
 * The interface for the handler which is used to parse the elements of the
 * imported tree.
 * 
 * @param <T>
 *          Version type.
 */
public interface ImportHandler<T extends Version> {
  /**
   * Invoked at the beginning of an element.
   * 
   * @param element
   *          The element of the handler
   */
  void beginElement(T element, int count);

  /**
   * Invoked at the end of an element.
   */
  void endElement(int countAllElements);

  /**
   * @return The IDs of all changed elements.
   */
  List<Integer> getChangedIDs();

  /**
   * Sets the enables flag for events of project.
   * 
   * @param flag
   *          the new flag
   */
  void setEventsEnables(boolean flag);

  /**
   * @return The project element.
   */
  Project getProject();

  /**
   * Sets the global properties.
   * 
   * @param properties
   *          the properties to use
   */
  void setProperties(List<ImportProperties> properties);
}
