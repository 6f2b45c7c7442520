/*
 * Holds the payload for an ID change: the project, the element's class, and the element's id
 * before and after the change. CommonEvent.ID_CHANGE accepts only this type as data.
 */
package com.obbebex.ite.model.event.util;

import com.obbebex.ite.model.project.api.Project;

public final class IdChangeData {
    private final Project project;
    private final Class<?> objectClass;
    private final long oldElementId;
    private final long newElementId;

    /**
     * Project and class must be non-null or an IllegalArgumentException is thrown; the two ids are
     * stored unchecked, so any long, zero or equal values included, is accepted.
     */
    public IdChangeData(Project project, Class<?> objectClass, long oldElementId, long newElementId) {
        if (project == null) {
            throw new IllegalArgumentException("Project is null.");
        }
        if (objectClass == null) {
            throw new IllegalArgumentException("Object class is null.");
        }
        this.project = project;
        this.objectClass = objectClass;
        this.oldElementId = oldElementId;
        this.newElementId = newElementId;
    }

    public Project getProject() {
        return project;
    }

    public Class<?> getObjectClass() {
        return objectClass;
    }

    public long getOldElementId() {
        return oldElementId;
    }

    public long getNewElementId() {
        return newElementId;
    }
}
