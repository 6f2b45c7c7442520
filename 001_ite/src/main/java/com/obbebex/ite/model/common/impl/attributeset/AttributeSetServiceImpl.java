/*
 * Serves the attribute set API by routing each call to the AttributeSetManager for one project,
 * taken from a ProjectMap built once in the constructor. The project comes from a Project
 * argument, an explicit project id, the vendor's project id, or the set itself, which must be an
 * AttributeSetAdapter. Listener registration and the event on/off switch go to a single
 * EventSourceSupport. That same instance is handed to createManagerMap when the managers are
 * built.
 */
package com.obbebex.ite.model.common.impl.attributeset;

import com.obbebex.ite.model.common.api.async.AsyncManager;
import com.obbebex.ite.model.common.api.attributes.Attribute;
import com.obbebex.ite.model.common.api.attributes.AttributeSet;
import com.obbebex.ite.model.common.api.attributes.AttributeSetService;
import com.obbebex.ite.model.common.api.event.IteEventListener;
import com.obbebex.ite.model.common.api.service.IdService;
import com.obbebex.ite.model.common.api.service.ServiceLookup;
import com.obbebex.ite.model.common.impl.attributes.AttributeVendor;
import com.obbebex.ite.model.event.util.EventSourceSupport;
import com.obbebex.ite.model.project.api.Project;
import com.obbebex.ite.model.project.util.ProjectMap;

import java.util.Arrays;
import java.util.List;

/**
 * Implementation of the AttributeSetService delegating to one AttributeSetManager per project.
 */
public class AttributeSetServiceImpl implements AttributeSetService {

    /**
     * This is an inner class rather than a static one, so getObject can reach the outer service's
     * manager map. The id and project id come from static AttributeSetManager helpers.
     */
    public class AttributeSetIdService implements IdService<AttributeSet> {

        @Override
        public Long getId(AttributeSet object) {
            return AttributeSetManager.getId(object);
        }

        @Override
        public Long getProjectId(AttributeSet object) {
            return AttributeSetManager.getProjectId(object);
        }

        @Override
        public AttributeSet getObject(Long projectId, Long id) {
            // Unboxes projectId, so a null project id throws NullPointerException before any
            // lookup happens.
            return getManagerMap().get(projectId.longValue()).getAttributeSet(id);
        }
    }

    final private ProjectMap<AttributeSetManager> managerMap;
    private final EventSourceSupport eventSourceSupport;

    /**
     * Fails fast on a null lookup. The event support must exist before createManagerMap runs,
     * because it takes that support as an argument.
     */
    public AttributeSetServiceImpl(ServiceLookup lookup) {
        if(lookup == null)
            throw new NullPointerException("ServiceLookup expected for AttributeSetSetServiceImpl!");

        eventSourceSupport = new EventSourceSupport();
        managerMap = AttributeSetManager.createManagerMap(lookup, eventSourceSupport);
    }

    /**
     * Returns a new inner instance on each call; every instance reads this service's manager map,
     * so all of them see the same managers.
     */
    public IdService<AttributeSet> getAttributeSetIdService() {
        return new AttributeSetIdService();
    }

    @Override
    public AttributeSet clone(AttributeSet attributeSet) {
        return getManagerMap().get(getProjectId(attributeSet)).cloneAttributeSet(attributeSet);
    }

    /**
     * Resolves the owning project only for AttributeSetAdapter sets. Any other implementation is
     * rejected with the same IllegalArgumentException as null, although the message mentions only
     * null.
     */
    private long getProjectId(AttributeSet set) {
        if(set == null || !(set instanceof AttributeSetAdapter))
            throw new IllegalArgumentException("AttributeSet cannot be null!");

        return ((AttributeSetAdapter)set).getProjectId();
    }

    /**
     * Checks run in order: project, then name, then name length, so an empty name fails only once
     * both are known non-null. The description is passed on unchecked and may be null.
     */
    @Override
    public AttributeSet createAttributeSet(Project project, String name, String description) {
        if(project == null)
            throw new IllegalArgumentException("Project expected but null given!");

        if(name == null)
            throw new IllegalArgumentException("Name expected but null given!");

        if(name.length() == 0)
            throw new IllegalArgumentException("Name must be longer than zero letters!");

        return getManagerMap().get(project).createAttributeSet(name, description);
    }

    @Override
    public void deleteAttributeSet(AttributeSet attributeSet) {
        getManagerMap().get(getProjectId(attributeSet)).deleteAttributeSet(attributeSet);
    }

    @Override
    public AttributeSet getAttributeSet(long projectId, String name) {
        return getManagerMap().get(projectId).getAttributeSetByName(name);
    }

    @Override
    public List<? extends AttributeSet> getAttributeSets(Project project) {
        return getManagerMap().get(project).getAttributeSetsByProject();
    }

    @Override
    public List<? extends Attribute> getAttributes(AttributeSet attributeSet) {
        return getManagerMap().get(getProjectId(attributeSet)).getAttributes(attributeSet);
    }

    /**
     * Vendor-based calls pick the manager from vendor.getProjectId(). In assignAttributeSet the
     * set therefore goes to the vendor's project manager and is not routed by its own project.
     */
    @Override
    public AttributeSet getAttributeSet(AttributeVendor vendor) {
        return getManagerMap().get(vendor.getProjectId()).getAttributeSet(vendor);
    }

    @Override
    public void assignAttributeSet(AttributeVendor vendor, AttributeSet attributeSet) {
        getManagerMap().get(vendor.getProjectId()).assignAttributeSet(vendor, attributeSet);
    }

    @Override
    public void deassignAttributeSet(AttributeVendor vendor) {
        getManagerMap().get(vendor.getProjectId()).deassignAttributeSet(vendor);
    }

    private ProjectMap<AttributeSetManager> getManagerMap() {
        return managerMap;
    }

    @Override
    public List<? extends AsyncManager> getAsyncManager(Project project) {
        // Wraps the project's single manager in a one-element list.
        return Arrays.asList(new AttributeSetManager[]{getManagerMap().get(project)});
    }

    @Override
    public void addEventListener(IteEventListener eventListener) {
        eventSourceSupport.addEventListener(eventListener);
    }

    @Override
    public void removeEventListener(IteEventListener eventListener) {
        eventSourceSupport.removeEventListener(eventListener);
    }

    @Override
    public boolean areEventsEnabled() {
        return eventSourceSupport.areEventsEnabled();
    }

    @Override
    public void disableEvents() {
        eventSourceSupport.disableEvents();
    }

    @Override
    public void enableEvents() {
        eventSourceSupport.enableEvents();
    }
}
