/*
 * Keeps, for one project, an index from element ID to the references pointing at it, and
 * dispatches model events to those references. The constructor subscribes to ID change, ID
 * notification, deleted and force update events. References report their own ID changes through
 * notifyIdChange, which updates the index under the write lock. handleEvent copies the matching
 * set under the read lock and calls each reference outside the lock, so a reference may re-index
 * itself during the callback. The nested ReferenceService hands out the manager for each project
 * and builds its project map on first use.
 */
package com.obbebex.ite.model.common.api.service;

import com.obbebex.event.api.Event;
import com.obbebex.event.api.EventFilter;
import com.obbebex.event.api.EventListener;
import com.obbebex.event.api.EventService;
import com.obbebex.event.api.EventType;
import com.obbebex.event.util.EventFilterBuilder;
import com.obbebex.ite.common.util.MapHelper;
import com.obbebex.ite.common.util.ServiceLookup;
import com.obbebex.ite.model.event.util.CommonEvent;
import com.obbebex.ite.model.event.util.IdChangeData;
import com.obbebex.ite.model.event.util.IdNotificationData;
import com.obbebex.ite.model.project.api.Project;
import com.obbebex.ite.model.project.util.ProjectMap;
import com.obbebex.ite.model.project.util.ProjectMapFactory;

import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

public class ReferenceManager<T extends ReferenceManager.Reference> implements EventListener {

    public static interface Reference {
        void handle(IdNotificationData notificationEvent);

        void handle(IdChangeData changeEvent);

        void notifyForceUpdate(long projectVersionId);
    }

    static public class ReferenceService<T extends ReferenceManager.Reference> {
        /**
         * Volatile so the unsynchronized fast path in getReferenceManager sees a fully assigned
         * map; it stays null until the first call.
         */
        private volatile ProjectMap<ReferenceManager<T>> projectMap;

        public ReferenceService() {
        }

        public ReferenceManager<T> getReferenceManager(final ServiceLookup serviceLookup, Project project) {
            // Once the map exists, the call skips the lock, and its serviceLookup is ignored,
            // because the factory keeps only the lookup passed by the first call.
            if (projectMap != null) {
                return projectMap.get(project);
            }

            synchronized (this) {
                // double check
                if (projectMap == null) {
                    ProjectMap.ObjectFactory<ReferenceManager<T>> factory = new ProjectMap.ObjectFactory<ReferenceManager<T>>() {

                        @Override
                        public ReferenceManager<T> create(Project project) {
                            return new ReferenceManager<T>(serviceLookup, project);
                        }
                    };
                    projectMap = ProjectMapFactory.createProjectMap(serviceLookup, factory);
                }
                return projectMap.get(project);
            }

        }
    }

    private final ServiceLookup serviceLookup;
    private final long projectId;
    /**
     * Maps an element ID to the references currently set to it; sets that become empty are
     * removed, and all access goes through lock.
     */
    private final Map<Long, Set<T>> referenceMap;
    private final ReadWriteLock lock;

    public ReferenceManager(ServiceLookup serviceLookup, Project project) {
        super();
        if (serviceLookup == null) {
            throw new IllegalArgumentException("ServiceLookup is null.");
        }
        if (project == null) {
            throw new IllegalArgumentException("Project is null.");
        }
        this.serviceLookup = serviceLookup;

        this.projectId = project.getProjectId();
        this.referenceMap = new HashMap<>();

        this.lock = new ReentrantReadWriteLock();

        EventService eventService = serviceLookup.requireService(EventService.class);
        EventFilter filter = new EventFilterBuilder()
                .types(new EventType[] { CommonEvent.ID_CHANGE, CommonEvent.ID_NOTIFICATION, CommonEvent.DELETED,
                        CommonEvent.FORCE_UPDATE }).build();
        // Registration happens in the constructor, so a manager receives events from creation
        // without a separate start call.
        eventService.addWeakListener(this, filter);
    }

    protected void notifyIdChange(final T reference, final Long oldElementId, final Long newElementId) {
        Lock writeLock = lock.writeLock();
        writeLock.lock();
        try {
            // A null old ID means the reference held no ID before, so there is nothing to remove.
            if (oldElementId != null) {
                Set<T> references = referenceMap.get(oldElementId);
                if (references != null) {
                    references.remove(reference);
                    // Empty sets are dropped so the map keeps only IDs that still have references.
                    if (references.isEmpty()) {
                        referenceMap.remove(oldElementId);
                    }
                }
            }
            if (newElementId != null) {
                // References with the same ID share one set, so adding a reference that is already
                // there leaves a single entry.
                Set<T> references = MapHelper.getOrCreateSubSet(referenceMap, newElementId);
                references.add(reference);
            }
        } finally {
            writeLock.unlock();
        }
    }

    protected long getProjectId() {
        return projectId;
    }

    protected ServiceLookup getServiceLookup() {
        return serviceLookup;
    }

    @Override
    public void handleEvent(Event event) {
        if (event.getType() == CommonEvent.ID_CHANGE) {
            final IdChangeData changeEvent = event.getData(IdChangeData.class);
            // Looks up the old ID because that is what the references still hold; each reference
            // then moves itself to the new ID, which works because it iterates over a copy.
            final Set<T> references = getReferences(changeEvent.getOldElementId());
            for (final T reference : references) {
                reference.handle(changeEvent);
            }
            return;
        } else if (event.getType() == CommonEvent.ID_NOTIFICATION) {
            final IdNotificationData notificationEvent = event.getData(IdNotificationData.class);
            final Set<T> references = getReferences(notificationEvent.getElementId());
            for (final T reference : references) {
                reference.handle(notificationEvent);
            }
            return;
        } else if (event.getType() == CommonEvent.FORCE_UPDATE || event.getType() == CommonEvent.DELETED) {
            final Object source = event.getSource();
            if (source instanceof VersionIdProvider) {
                final VersionIdProvider versionIdProvider = (VersionIdProvider) source;
                final long id = versionIdProvider.getElementId();
                final Long versionId = versionIdProvider.getVersionId();
                // Events with an ID of 0 or below, or with no version ID, are ignored. For
                // example, source ID 12 with version 3 calls notifyForceUpdate(3) on every
                // reference held at 12.
                if (id > 0 && versionId != null) {
                    final Set<T> references = getReferences(id);
                    for (final T reference : references) {
                        reference.notifyForceUpdate(versionId);
                    }
                    return;
                }
            }
            return;
        }
    }

    private Set<T> getReferences(Long elementId) {
        Lock readLock = lock.readLock();
        readLock.lock();
        try {
            // A null ID finds nothing, since notifyIdChange never stores a null key.
            Set<T> refences = referenceMap.get(elementId);
            if (refences != null) {
                // The copy lets callers iterate without holding the lock while other threads
                // re-index; an unknown ID gives an empty immutable set.
                return new HashSet<T>(refences);
            } else {
                return Collections.emptySet();
            }
        } finally {
            readLock.unlock();
        }
    }
}
