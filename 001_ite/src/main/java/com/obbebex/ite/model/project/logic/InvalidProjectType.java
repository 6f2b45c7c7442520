/*
 * Represents an unsupported project type: the given id is kept unchanged, the name gets a prefix
 * (for example, "x" gives "Unsupported Project: x"), and isSupported always returns false.
 */
package com.obbebex.ite.model.project.logic;

import com.obbebex.ite.model.project.api.ProjectType;

public class InvalidProjectType implements ProjectType {

  private static final String TYPE_NAME = "Unsupported Project: ";

  private final String typeId;

  private final String typeName;

  public InvalidProjectType(String typeName) {
    if (typeName == null) {
      throw new IllegalArgumentException("Constructor argument is null.");
    }
    this.typeId = typeName;
    this.typeName = TYPE_NAME + this.typeId;
  }

  public String getTypeName() {
    return typeName;
  }

  public String getTypeId() {
    return typeId;
  }

  public boolean isSupported() {
    return false;
  }

}
