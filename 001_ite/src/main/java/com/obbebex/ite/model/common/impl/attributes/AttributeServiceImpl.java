/*
 * Routes every attribute request to a per-project AttributeManagerImpl, chosen from a ProjectMap
 * by the project id of the vendor or attribute set. The constructor builds one EventSourceSupport
 * and hands it to AttributeManagerImpl.createManagerMap, so the listeners and enable/disable state
 * held here are the same ones the managers' map was built with. The vendor overloads of create and
 * delete also call back the vendor with a CREATED or DELETED change after the manager has done the
 * work. The attribute-set overloads only forward to the manager. The nested AttributeIdService
 * maps attributes to ids and back through the same manager map.
 */
package com.obbebex.ite.model.common.impl.attributes;

import com.obbebex.ite.model.common.api.IteTreeItem;
import com.obbebex.ite.model.common.api.async.AsyncManager;
import com.obbebex.ite.model.common.api.attributes.Attribute;
import com.obbebex.ite.model.common.api.attributes.AttributeService;
import com.obbebex.ite.model.common.api.attributes.AttributeSet;
import com.obbebex.ite.model.common.api.attributes.AttributeType;
import com.obbebex.ite.model.common.api.event.IteEventListener;
import com.obbebex.ite.model.common.api.service.IdService;
import com.obbebex.ite.model.common.api.service.ServiceLookup;
import com.obbebex.ite.model.common.impl.attributeset.AttributeSetAdapter;
import com.obbebex.ite.model.event.util.EventSourceSupport;
import com.obbebex.ite.model.project.api.Project;
import com.obbebex.ite.model.project.util.ProjectMap;

import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class AttributeServiceImpl implements AttributeService {
	private final ServiceLookup lookup;

	private final ProjectMap<AttributeManagerImpl> managerMap;
	private final EventSourceSupport eventSourceSupport;
	
	/**
	 * Non-static inner class, so getObject can reach the enclosing service's manager map; the id
	 * and project id come from static helpers on AttributeManagerImpl.
	 */
	public class AttributeIdService implements IdService<Attribute> {
		@Override
		public Long getId(Attribute object) {
			return AttributeManagerImpl.getId(object);
		}

		@Override
		public Long getProjectId(Attribute object) {
			return AttributeManagerImpl.getProjectId(object);
		}

		@Override
		public Attribute getObject(Long projectId, Long id) {
			// The boxed projectId is unboxed with longValue, so a null projectId throws
			// NullPointerException before any manager is looked up.
			return getManagerMap().get(projectId.longValue()).getAttribute(id);
		}
	}	
	
	/**
	 * The event source is created before the manager map because createManagerMap takes it as an
	 * argument.
	 */
	public AttributeServiceImpl(ServiceLookup lookup) {
		this.lookup = lookup;
		this.eventSourceSupport = new EventSourceSupport();
		this.managerMap = AttributeManagerImpl.createManagerMap(this.lookup,
				eventSourceSupport); 
	}

	@Override
	public Attribute createAttribute(AttributeVendor vendor, AttributeType type, String name) {
		// The vendor's project id picks the manager, and the vendor is notified only after the
		// attribute exists. Old and new values are passed as null for a creation.
		Attribute createdAttribute = getManagerMap().get(vendor.getProjectId()).createAttribute(vendor, type, name);
		
		if(vendor != null) {
			vendor.notifyAttributeChange(Attribute.AttributeChangeType.CREATED, type, name, null, null);
		}
		
		return createdAttribute;
	}

	@Override
	public Attribute addAttribute(AttributeVendor vendor, Attribute attribute) {
		return getManagerMap().get(vendor.getProjectId()).addAttribute(vendor, attribute);
	}

	@Override
	public Attribute getAttribute(AttributeVendor vendor, String name) {
		return getManagerMap().get(vendor.getProjectId()).getAttribute(vendor, name);
	}

	@Override
	public Iterator<Attribute> getAttributeIterator(AttributeVendor vendor) {
		return getManagerMap().get(vendor.getProjectId()).getAttributeIterator(vendor);
	}

	@Override
	public Object getAttributeValue(AttributeVendor vendor, String name) {
		return getManagerMap().get(vendor.getProjectId()).getAttributeValue(vendor, name);
	}

	@Override
	public void deleteAttribute(AttributeVendor vendor, String name) {
		// The manager returns the removed attribute, and its type is reused in the DELETED
		// notification. When the manager returns null, the vendor is not notified.
		Attribute deletedAttribute = getManagerMap().get(vendor.getProjectId()).deleteAttribute(vendor, name); 
		
		if(vendor != null && deletedAttribute != null) {
			vendor.notifyAttributeChange(Attribute.AttributeChangeType.DELETED, deletedAttribute.getType(), name, null, null);
		}		
	}

	@Override
	public Object setAttributeValue(AttributeVendor vendor, String name,
			Object value) {
		return getManagerMap().get(vendor.getProjectId()).setAttributeValue(vendor, name, value);
	}

	@Override
	public Map<String, Attribute> getAttributeMap(AttributeVendor vendor) {
		return getManagerMap().get(vendor.getProjectId()).getAttributeMap(vendor);
	}

	@Override
	public List<Attribute> getAttributeList(AttributeVendor vendor) {
		return getManagerMap().get(vendor.getProjectId()).getAttributes(vendor);
	}

	protected ProjectMap<AttributeManagerImpl> getManagerMap() {
		return managerMap;
	}

	/**
	 * Each call builds a fresh AttributeIdService, but all of them read this service's single
	 * manager map.
	 */
	public AttributeIdService getAttributeIdService() {
		return new AttributeIdService();
	}

	@Override
	public Attribute getAttribute(AttributeSet attributeSet, String name) {
		// The attribute-set overloads cast to AttributeSetAdapter to obtain the project id, so any
		// other AttributeSet implementation fails with ClassCastException. Unlike the vendor
		// overloads, they send no change notification.
		return getManagerMap().get(((AttributeSetAdapter)attributeSet).getProjectId()).getAttribute(attributeSet, name);
	}

	@Override
	public Attribute addAttribute(AttributeSet attributeSet, Attribute attribute) {
		return getManagerMap().get(((AttributeSetAdapter)attributeSet).getProjectId()).addAttribute(attributeSet, attribute);
	}

	@Override
	public Attribute createAttribute(AttributeSet attributeSet, AttributeType type, String name) {
		return getManagerMap().get(((AttributeSetAdapter)attributeSet).getProjectId()).createAttribute(attributeSet, type, name);
	}

	@Override
	public void deleteAttribute(AttributeSet attributeSet, String name) {
		getManagerMap().get(((AttributeSetAdapter)attributeSet).getProjectId()).deleteAttribute(attributeSet, name);
	}

	@Override
	public List<Attribute> getAttributeList(AttributeSet attributeSet) {
		return getManagerMap().get(((AttributeSetAdapter)attributeSet).getProjectId()).getAttributes(attributeSet);
	}

	@Override
	public List<? extends AsyncManager> getAsyncManager(Project project) {
		// Wraps the one manager for the project in a single-element list, since each project has
		// exactly one manager in the map.
		return Arrays.asList(getManagerMap().get(project));
	}

	@Override
	public void addEventListener(IteEventListener eventListener) {
		// Listeners are added to the event source that was shared with the managers at
		// construction.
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
		// Disabling and enabling toggle the shared event source, not any single manager.
		eventSourceSupport.disableEvents();
	}

	@Override
	public void enableEvents() {
		eventSourceSupport.enableEvents();
	}

	@Override
	public IteTreeItem getAttributeOwnerItem(AttributeVendor vendor, String attributeName) {
		// The explicit check gives a NullPointerException with a message before the vendor's
		// project id is read.
		if((vendor == null) || (attributeName == null)) throw new NullPointerException("Nothing to find without arguments!");
		AttributeVendor ownerVendor = getManagerMap().get(vendor.getProjectId()).getAttributeOwnerVendor(vendor, attributeName);
		// The owner vendor is returned only when it is also an IteTreeItem; any other owner, or
		// none, yields null.
		return vendor != null && ownerVendor instanceof IteTreeItem ? (IteTreeItem)ownerVendor : null;
	}
	
}
