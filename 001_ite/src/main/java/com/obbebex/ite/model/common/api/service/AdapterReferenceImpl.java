/*
 * Reference that holds an element ID, keeps its manager's ID index in step on every change, and
 * resolves the ID to an object through the ID service for its class. Each ID assignment goes
 * through setElementId, which reports the old and new IDs to the manager. The manager in turn
 * calls handle on ID change events, so the reference follows a renumbered element and then tells
 * its optional handler.
 */
package com.obbebex.ite.model.common.api.service;

import com.obbebex.ite.common.util.NullSafeHelper;
import com.obbebex.ite.common.util.ServiceLookup;
import com.obbebex.ite.model.event.util.IdChangeData;
import com.obbebex.ite.model.event.util.IdNotificationData;

public class AdapterReferenceImpl<T extends IdProvider> implements AdapterReference<T>, ReferenceManager.Reference {
    private final ReferenceManager<AdapterReferenceImpl<?>> manager;
    private final Class<T> objectClass;
    private final AdapterReferenceHandler<T> handler;
    /**
     * Null until setId or setReference is called, and getAdapter returns null while it is null.
     */
    private Long elementId;

    protected AdapterReferenceImpl(ReferenceManager<AdapterReferenceImpl<?>> manager, Class<T> objectClass,
            AdapterReferenceHandler<T> handler) {
        super();
        if (objectClass == null) {
            throw new IllegalArgumentException("Object class is null.");
        }
        if (manager == null) {
            throw new IllegalArgumentException("Reference manager is null.");
        }
        this.manager = manager;
        this.objectClass = objectClass;
        this.handler = handler;
    }

    @Override
    public Long getElementId() {
        return elementId;
    }

    /**
     * Every assignment must pass through here so the manager moves this reference from the old
     * ID's set to the new one; setting the same ID again removes it and then adds it back.
     */
    private void setElementId(Long elementId) {
        Long oldElementId = this.elementId;
        this.elementId = elementId;
        manager.notifyIdChange(this, oldElementId, elementId);
    }

    @Override
    public T getAdapter() {
        if (getElementId() == null) {
            return null;
        }
        // The project and the ID service for objectClass are looked up on each call, and nothing
        // is cached.
        long projectId = manager.getProjectId();
        ServiceLookup serviceLookup = manager.getServiceLookup();

        IdServiceRegister idServiceRegister = serviceLookup.requireService(IdServiceRegister.class);

        IdService<T> idService = idServiceRegister.getIdService(objectClass);
        T object = idService.getObject(projectId, getElementId());
        return object;
    }

    @Override
    public void setId(long id) {
        setElementId(id);
    }

    @Override
    public void handle(IdChangeData changeEvent) {
        // Only acts when the event's old ID matches the held one: an event 5 -> 9 moves a
        // reference held at 5 to 9 and leaves a reference held at 7 unchanged.
        if (NullSafeHelper.areEqual(changeEvent.getOldElementId(), getElementId())) {
            setElementId(changeEvent.getNewElementId());
            // The handler is optional and runs after the new ID is stored, so getElementId already
            // returns the new value inside it.
            if (handler != null) {
                handler.handleIdChange(this, changeEvent.getOldElementId());
            }
        }
    }

    @Override
    public void handle(IdNotificationData notificationEvent) {
        // not implemented
    }

    @Override
    public void notifyForceUpdate(long projectVersionId) {
        // not implemented
    }

    @Override
    public void setReference(T object) {
        if (object == null) {
            throw new NullPointerException("reference");
        }
        setElementId(object.getElementId());
    }
}
