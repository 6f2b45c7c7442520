/*
 * Holds the payload for an ID notification: the project, the element's class, the element id and a
 * version id. CommonEvent.ID_NOTIFICATION accepts only this type as data.
 */
package com.obbebex.ite.model.event.util;

import com.obbebex.ite.model.project.api.Project;

public final class IdNotificationData {
    private final Project project;
    private final Class<?> objectClass;
    private final long elementId;
    private final long versionId;

    /**
     * A null project or class throws IllegalArgumentException; both ids may be any long, including
     * zero or negatives.
     */
    public IdNotificationData(Project project, Class<?> objectClass, long elementId, long versionId) {
        if (project == null) {
            throw new IllegalArgumentException("Project is null.");
        }
        if (objectClass == null) {
            throw new IllegalArgumentException("Object class is null.");
        }
        this.project = project;
        this.objectClass = objectClass;
        this.elementId = elementId;
        this.versionId = versionId;
    }

    public Project getProject() {
        return project;
    }

    public Class<?> getObjectClass() {
        return objectClass;
    }

    public long getElementId() {
        return elementId;
    }

    public long getVersionId() {
        return versionId;
    }
}
