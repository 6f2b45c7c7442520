/*
 * Stand-in for the ITE server: the controller of attribute sets.
 */
package com.obbebex.ite.embedded.server;

import com.obbebex.ite.attribute.server.api.AttributeSetController;
import com.obbebex.ite.attribute.server.api.AttributeSetTransferable;
import com.obbebex.ite.attribute.server.api.AttributeTransferable;
import com.obbebex.ite.attribute.server.api.DoubleAttributeTransferable;
import com.obbebex.ite.attribute.server.api.LongAttributeTransferable;
import com.obbebex.ite.attribute.server.api.StringAttributeTransferable;
import com.obbebex.ite.attribute.server.api.VendorInfoTransferable;
import com.obbebex.ite.embedded.server.Records.AttributeRecord;
import com.obbebex.ite.embedded.server.Records.AttributeSetRecord;
import com.obbebex.ite.embedded.server.Records.Stamp;
import com.obbebex.ite.embedded.server.Records.VendorInfoRecord;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;

/**
 * Keeps the attribute sets of the projects, their attributes and the elements they are assigned
 * to. The attributes of a set carry the element class "AttributeSet" (the name the client gives
 * them) and the set id as element id.
 */
final class AttributeSetControllerImpl extends StoreController implements AttributeSetController {

	AttributeSetControllerImpl(File folder, UserContext context) {
		super(folder, context);
	}

	@Override
	public List<? extends AttributeSetTransferable> getAttributeSetsByProject(long projectId) {
		return getAttributeSets(projectId, null);
	}

	@Override
	public List<? extends AttributeSetTransferable> getAttributeSetsByName(long projectId, String name) {
		return getAttributeSets(projectId, name);
	}

	@Override
	public AttributeSetTransferable getAttributeSet(long attributeSetId) {
		Store store = store();
		synchronized (store) {
			return store.getData().attributeSets.get(attributeSetId);
		}
	}

	@Override
	public AttributeSetTransferable createAttributeSet(long projectId, String name, String description) {
		Store store = store();
		synchronized (store) {
			getProject(store, projectId);
			AttributeSetRecord set = new AttributeSetRecord(store.nextId(), projectId, name, description,
					Stamp.created(user()), Collections.<VendorInfoTransferable> emptySet());
			store.getData().attributeSets.put(set.getId(), set);
			store.addHistory(projectId, user(), "Attribute set '" + name + "' created",
					ref(ATTRIBUTE_SET_CLASS, set.getId()));
			store.save();
			return set;
		}
	}

	@Override
	public AttributeSetTransferable updateAttributeSet(long attributeSetId, String name, String description) {
		Store store = store();
		synchronized (store) {
			AttributeSetRecord set = getSet(store, attributeSetId).update(name, description, user());
			store.getData().attributeSets.put(attributeSetId, set);
			store.addHistory(set.getProjectId(), user(), "Attribute set '" + name + "' changed",
					ref(ATTRIBUTE_SET_CLASS, attributeSetId));
			store.save();
			return set;
		}
	}

	/**
	 * Deletes the set and its attributes.
	 */
	@Override
	public void deleteAttributeSet(long attributeSetId) {
		Store store = store();
		synchronized (store) {
			AttributeSetRecord set = getSet(store, attributeSetId);
			store.getData().attributeSets.remove(attributeSetId);
			Iterator<AttributeRecord<?>> attributes = store.getData().attributes.values().iterator();
			while (attributes.hasNext()) {
				if (Long.valueOf(attributeSetId).equals(attributes.next().getAttributeSetId())) {
					attributes.remove();
				}
			}
			store.addHistory(set.getProjectId(), user(), "Attribute set '" + set.getName() + "' deleted",
					ref(ATTRIBUTE_SET_CLASS, attributeSetId));
			store.save();
		}
	}

	@Override
	public void assignAttributeSet(long projectId, String elementClass, long elementId, long attributeSetId) {
		Store store = store();
		synchronized (store) {
			getSet(store, attributeSetId);
			VendorInfoRecord vendor = new VendorInfoRecord(elementClass, Long.valueOf(elementId));
			removeAssignment(store, projectId, vendor);
			AttributeSetRecord set = getSet(store, attributeSetId).withVendor(vendor, true, user());
			store.getData().attributeSets.put(attributeSetId, set);
			store.addHistory(projectId, user(), "Attribute set '" + set.getName() + "' assigned",
					ref(ATTRIBUTE_SET_CLASS, attributeSetId), ref(elementClass, elementId));
			store.save();
		}
	}

	@Override
	public void deassignAttributeSet(long projectId, String elementClass, long elementId) {
		Store store = store();
		synchronized (store) {
			VendorInfoRecord vendor = new VendorInfoRecord(elementClass, Long.valueOf(elementId));
			removeAssignment(store, projectId, vendor);
			store.addHistory(projectId, user(), "Attribute set removed", ref(elementClass, elementId));
			store.save();
		}
	}

	@Override
	public List<? extends AttributeTransferable> getAttributes(long attributeSetId) {
		Store store = store();
		synchronized (store) {
			List<AttributeTransferable> result = new ArrayList<AttributeTransferable>();
			for (AttributeRecord<?> attribute : store.getData().attributes.values()) {
				if (Long.valueOf(attributeSetId).equals(attribute.getAttributeSetId())) {
					result.add(attribute);
				}
			}
			return result;
		}
	}

	@Override
	public List<? extends AttributeTransferable> getAttributesByProject(long projectId) {
		Store store = store();
		synchronized (store) {
			List<AttributeTransferable> result = new ArrayList<AttributeTransferable>();
			for (AttributeRecord<?> attribute : store.getData().attributes.values()) {
				if (attribute.getProjectId() == projectId && attribute.getAttributeSetId() != null) {
					result.add(attribute);
				}
			}
			return result;
		}
	}

	@Override
	public StringAttributeTransferable createStringAttribute(long attributeSetId, String name, String value,
			String type, String description, long flags) {
		return (StringAttributeTransferable) createAttribute(String.class, attributeSetId, name, value, type,
				description, flags);
	}

	@Override
	public LongAttributeTransferable createLongAttribute(long attributeSetId, String name, Long value, String type,
			String description, long flags) {
		return (LongAttributeTransferable) createAttribute(Long.class, attributeSetId, name, value, type, description,
				flags);
	}

	@Override
	public DoubleAttributeTransferable createDoubleAttribute(long attributeSetId, String name, Double value,
			String type, String description, long flags) {
		return (DoubleAttributeTransferable) createAttribute(Double.class, attributeSetId, name, value, type,
				description, flags);
	}

	@Override
	public StringAttributeTransferable updateStringAttribute(long attributeId, String name, String value, String type,
			String description, long flags) {
		return (StringAttributeTransferable) AttributeControllerImpl.updateAttribute(store(), user(), String.class,
				attributeId, name, value, type, description, flags);
	}

	@Override
	public LongAttributeTransferable updateLongAttribute(long attributeId, String name, Long value, String type,
			String description, long flags) {
		return (LongAttributeTransferable) AttributeControllerImpl.updateAttribute(store(), user(), Long.class,
				attributeId, name, value, type, description, flags);
	}

	@Override
	public DoubleAttributeTransferable updateDoubleAttribute(long attributeId, String name, Double value, String type,
			String description, long flags) {
		return (DoubleAttributeTransferable) AttributeControllerImpl.updateAttribute(store(), user(), Double.class,
				attributeId, name, value, type, description, flags);
	}

	private List<? extends AttributeSetTransferable> getAttributeSets(long projectId, String name) {
		Store store = store();
		synchronized (store) {
			List<AttributeSetTransferable> result = new ArrayList<AttributeSetTransferable>();
			for (AttributeSetRecord set : store.getData().attributeSets.values()) {
				if (set.getProjectId() == projectId && (name == null || Objects.equals(name, set.getName()))) {
					result.add(set);
				}
			}
			return result;
		}
	}

	private AttributeTransferable createAttribute(Class<?> valueType, long attributeSetId, String name, Object value,
			String type, String description, long flags) {
		Store store = store();
		synchronized (store) {
			AttributeSetRecord set = getSet(store, attributeSetId);
			AttributeRecord<?> attribute = AttributeRecord.create(valueType, store.nextId(), set.getProjectId(),
					ATTRIBUTE_SET_CLASS, Long.valueOf(attributeSetId), Long.valueOf(attributeSetId),
					name, description, type, flags, value, Stamp.created(user()));
			store.getData().attributes.put(attribute.getId(), attribute);
			store.addHistory(set.getProjectId(), user(), "Attribute '" + name + "' created", ref(ATTRIBUTE_CLASS,
					attribute.getId()), ref(ATTRIBUTE_SET_CLASS, attributeSetId));
			store.save();
			return attribute;
		}
	}

	/**
	 * Removes the element from every set of the project; the caller holds the store's monitor.
	 */
	private void removeAssignment(Store store, long projectId, VendorInfoRecord vendor) {
		for (AttributeSetRecord set : new ArrayList<AttributeSetRecord>(store.getData().attributeSets.values())) {
			if (set.getProjectId() == projectId && set.getVendorSet().contains(vendor)) {
				store.getData().attributeSets.put(set.getId(), set.withVendor(vendor, false, user()));
			}
		}
	}

	private static AttributeSetRecord getSet(Store store, long attributeSetId) {
		AttributeSetRecord set = store.getData().attributeSets.get(attributeSetId);
		if (set == null) {
			throw missing("attribute set", attributeSetId);
		}
		return set;
	}
}
