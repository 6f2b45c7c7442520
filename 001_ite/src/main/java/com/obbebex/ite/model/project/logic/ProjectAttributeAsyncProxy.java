/*
 * Caches a project's attributes from ProjectController in a map keyed by id, guarded by the
 * inherited read/write lock. initializeData fills the map once. reloadData compares the server
 * list with the cache and tells registered handlers which ids were added, updated or removed.
 * Create, update and delete call the controller first and then change the cache. Whether the user
 * may manage projects is cached separately by managerRoleHelper.
 */
package com.obbebex.ite.model.project.logic;

import com.obbebex.ite.common.util.FastReloadHelper;
import com.obbebex.ite.common.util.NullSafeHelper;
import com.obbebex.ite.common.util.ServiceLookup;
import com.obbebex.ite.common.util.progress.ProgressHelper;
import com.obbebex.ite.model.common.api.async.AbstractTransferableProxy;
import com.obbebex.ite.model.common.api.async.AsyncUpdateHandler;
import com.obbebex.ite.model.common.api.async.SynchronizeTimestamp;
import com.obbebex.ite.model.common.api.exception.BugException;
import com.obbebex.ite.model.project.api.Attribute;
import com.obbebex.ite.model.project.api.Project;
import com.obbebex.ite.project.server.api.ProjectAttribute;
import com.obbebex.ite.project.server.api.ProjectController;

import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

import org.eclipse.core.runtime.IProgressMonitor;

public class ProjectAttributeAsyncProxy extends AbstractTransferableProxy implements Comparator<ProjectAttribute>,
        ProjectAttributeProxy {
    /**
     * The copy-on-write list lets reloadData iterate without locking while handlers are added or
     * removed.
     */
    private final List<AsyncUpdateHandler> updateHandlerList = new CopyOnWriteArrayList<AsyncUpdateHandler>();

    /**
     * A plain HashMap, so reads take the read lock and writes the write lock.
     */
    private final Map<Long, ProjectAttribute> idMap = new HashMap<Long, ProjectAttribute>();
    private final FastReloadHelper<Boolean> managerRoleHelper;

    public ProjectAttributeAsyncProxy(ServiceLookup serviceLookup, Project project) {
        super(serviceLookup, project);
        managerRoleHelper = createRoleHelper();
    }

    private FastReloadHelper<Boolean> createRoleHelper() {
        // Each reload asks the controller whether the user may modify projects.
        final FastReloadHelper.ReloadCallback<Boolean> callback = new FastReloadHelper.ReloadCallback<Boolean>() {
            @Override
            public Boolean loadValue() {
                final ProjectController projectController = getController();
                return projectController.isUserAllowedToModifyProjects();
            }
        };

        // reload interval: one hour
        return new FastReloadHelper<Boolean>(callback, 3600000L);
    }

    private ProjectController getController() {
        return controllerAccess.getSafeController(ProjectController.class);
    }

    @Override
    protected void initializeData(final IProgressMonitor progressMonitor) {
        // Three progress steps: role reload, attribute fetch, then storing the fetched entries.
        final ProgressHelper progressHelper = new ProgressHelper(progressMonitor, getElementName(), 3);

        managerRoleHelper.reloadValue();
        progressHelper.increment();

        final ProjectController projectController = getController();
        // The remote fetch happens before the write lock is taken, so readers are not blocked
        // during the call.
        final List<? extends ProjectAttribute> projectAttributes = projectController.getAttributes(projectId);
        progressHelper.increment();
        // Entries are only put, replacing same-id ones; nothing is removed here.
        lock.writeLock().lock();
        try {
            for (ProjectAttribute transferable : projectAttributes) {
                idMap.put(transferable.getId(), transferable);
            }
        } finally {
            lock.writeLock().unlock();
        }

        progressHelper.finish();
    }

    @Override
    protected synchronized void reloadData(IProgressMonitor progressMonitor, final SynchronizeTimestamp timestamp) {
        final ProgressHelper progressHelper = new ProgressHelper(progressMonitor, getElementName(), 3);

        final ProjectController projectController = getController();
        final List<? extends ProjectAttribute> projectAttributes = projectController.getAttributes(projectId);
        progressHelper.increment();

        final Set<Long> addedIds = new HashSet<Long>();
        final Set<Long> updatedIds = new HashSet<Long>();
        final Set<Long> removedIds = new HashSet<Long>();

        lock.writeLock().lock();
        try {
            // Starts with every cached id, and each id the server still returns is struck off;
            // what remains was deleted remotely. With cache {1,2,3} and server {2,3,4}: 4 is
            // added, 2 and 3 are updated only if newer, and 1 is removed.
            final Set<Long> existingIds = new HashSet<Long>(idMap.keySet());
            for (ProjectAttribute transferable : projectAttributes) {
                final Long id = transferable.getId();
                final ProjectAttribute oldTrans = idMap.get(id);

                // Entries newer than the sync timestamp are left untouched and not reported this
                // round, but they are kept off the removal list.
                if (isUpdateRequired(transferable, timestamp, oldTrans)) {
                    existingIds.remove(id);
                    continue;
                }

                if (oldTrans == null) {
                    idMap.put(id, transferable);
                    addedIds.add(id);
                } else if (oldTrans.getModificationDate() < transferable.getModificationDate()) {
                    idMap.put(id, transferable);
                    updatedIds.add(id);
                }
                existingIds.remove(id);
            }
            for (Long id : existingIds) {
                idMap.remove(id);
                removedIds.add(id);
            }
        } finally {
            lock.writeLock().unlock();
        }
        progressHelper.increment();
        // Handlers are called after the lock is released, once each per reload, even when all
        // three sets are empty.
        for (AsyncUpdateHandler updateHandler : updateHandlerList) {
            updateHandler.handleUpdates(addedIds, updatedIds, removedIds);
        }

        progressHelper.finish();
    }

    /**
     * A null timestamp returns false, so every entry is processed. For a cached entry its
     * modification date is compared with the server timestamp, and for a new one its creation
     * date. Only a strictly greater value returns true: with timestamp 1000, a date of 1200 gives
     * true and 1000 gives false.
     */
    private boolean isUpdateRequired(ProjectAttribute transferable, final SynchronizeTimestamp timestamp,
            final ProjectAttribute oldTrans) {
        if (timestamp == null) {
            return false;
        }
        final boolean localExisting = oldTrans != null;
        if (localExisting) {
            final long modificationDate = transferable.getModificationDate();
            if (modificationDate > timestamp.getServerTimestamp()) {
                return true;
            }
            return false;
        }

        final long creationDate = transferable.getCreationDate();
        if (creationDate > timestamp.getServerTimestamp()) {
            return true;
        }
        return false;
    }

    @Override
    public List<ProjectAttribute> getAllProjectAttributes() {
        checkAll();
        final List<ProjectAttribute> copy;
        lock.readLock().lock();
        try {
            // The values are copied under the read lock and sorted by name outside it;
            // Collections.sort is stable, so equal names keep map order.
            copy = new ArrayList<ProjectAttribute>(idMap.values());
        } finally {
            lock.readLock().unlock();
        }

        Collections.sort(copy, this);

        return Collections.unmodifiableList(copy);
    }

    @Override
    public void deleteProjectAttribute(long id) {
        checkAll();
        final ProjectController controller = getController();
        // The server delete runs first, so if it throws the cache is unchanged; removing an id
        // that is not cached does nothing.
        controller.deleteAttribute(id);

        lock.writeLock().lock();
        try {
            idMap.remove(id);
        } finally {
            lock.writeLock().unlock();
        }
    }

    @Override
    public boolean isUserInProjectManagerRole() {
        checkAll();
        // The answer comes from managerRoleHelper rather than a controller call on each request.
        return managerRoleHelper.getValue();
    }

    @Override
    public Class<?> getElementClass() {
        return Attribute.class;
    }

    @Override
    public String getElementName() {
        return "Project Attribute";
    }

    /**
     * Only checks initialization, since the full attribute set is already loaded.
     */
    @Override
    public void loadCompleteHistory(final IProgressMonitor progressMonitor) {
        // attributes always fully loaded
        checkInitialized();
    }

    @Override
    public void addAsyncUpdateHandler(AsyncUpdateHandler asyncUpdateHandler) {
        // Holding the list's monitor makes check-then-add atomic, so a handler is registered at
        // most once.
        synchronized (updateHandlerList) {
            if (!updateHandlerList.contains(asyncUpdateHandler)) {
                updateHandlerList.add(asyncUpdateHandler);
            }
        }
    }

    @Override
    public void removeAsyncUpdateHandler(AsyncUpdateHandler asyncUpdateHandler) {
        synchronized (updateHandlerList) {
            if (updateHandlerList.contains(asyncUpdateHandler)) {
                updateHandlerList.remove(asyncUpdateHandler);
            }
        }
    }

    /**
     * Callers pass false only when they already hold the write lock; a transferable with an
     * existing id replaces the cached one.
     */
    private void addTransferable(ProjectAttribute transferable, boolean withLock) {
        if (withLock) {
            lock.writeLock().lock();
            try {
                idMap.put(transferable.getId(), transferable);
            } finally {
                lock.writeLock().unlock();
            }
        } else {
            idMap.put(transferable.getId(), transferable);
        }

    }

    @Override
    public int compare(ProjectAttribute t1, ProjectAttribute t2) {
        return NullSafeHelper.compare(t1.getName(), t2.getName());
    }

    @Override
    public ProjectAttribute updateAttribute(long id, String name, String description, Attribute.Type type,
            Object value, long flags) {
        checkAll();
        final ProjectController controller = getController();
        // The base type derived from the attribute type chooses the controller method, and the
        // converted value is cast to match it. For example, DATE gives a Long of epoch
        // milliseconds for updateLongAttribute.
        AttributeAdapter.BaseType baseType = AttributeAdapter.BaseType.getBaseType(type);
        final String typeName = type.name();
        final ProjectAttribute o;
        switch (baseType) {
        case STRING:
            String sValue = (String) convertToBaseType(value, type);
            o = controller.updateStringAttribute(id, name, description, sValue, typeName, flags);
            break;
        case LONG:
            Long lValue = (Long) convertToBaseType(value, type);
            o = controller.updateLongAttribute(id, name, description, lValue, typeName, flags);
            break;
        case DOUBLE:
            Double dValue = (Double) convertToBaseType(value, type);
            o = controller.updateDoubleAttribute(id, name, description, dValue, typeName, flags);
            break;
        default:
            throw new RuntimeException("Unsupported Base Type : " + baseType);
        }
        // The server's returned attribute replaces the cached entry under the write lock.
        addTransferable(o, true);
        return o;
    }

    /**
     * Maps the value from type.getValue to its stored form: a DATE becomes Date.getTime
     * milliseconds and a URL its string, while FLOAT, NUMBER and STRING pass through. Any other
     * type throws BugException.
     */
    private Object convertToBaseType(Object object, Attribute.Type type) {
        Object value = type.getValue(object);
        switch (type) {
        case DATE:
            return ((Date) value).getTime();
        case FLOAT:
        case NUMBER:
        case STRING:
            return value;
        case URL:
            return ((URL) value).toString();
        default:
            throw new BugException("Missing type handling: " + type);
        }
    }

    @Override
    public ProjectAttribute createAttribute(String name, AttributeAdapter.BaseType baseType, Attribute.Type type) {
        checkAll();

        final ProjectController controller = getController();

        final String description = "";
        final long flags = 0;
        final String typeName = type.name();
        final ProjectAttribute o;
        switch (baseType) {
        case STRING:
            String sValue = (String) convertToBaseType(type.getDefaultValue(), type);
            o = controller.createStringAttribute(projectId, name, description, sValue, typeName, (int) flags);
            break;
        case LONG:
            Long lValue = (Long) convertToBaseType(type.getDefaultValue(), type);
            o = controller.createLongAttribute(projectId, name, description, lValue, typeName, (int) flags);
            break;
        case DOUBLE:
            Double dValue = (Double) convertToBaseType(type.getDefaultValue(), type);
            o = controller.createDoubleAttribute(projectId, name, description, dValue, typeName, (int) flags);
            break;
        default:
            throw new RuntimeException("Unsupported Base Type : " + baseType);
        }
        addTransferable(o, true);
        return o;
    }
}
