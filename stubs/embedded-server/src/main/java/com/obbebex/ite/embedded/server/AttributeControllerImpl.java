/*
 * Stand-in for the ITE server: the controller of the generic attributes of elements.
 */
package com.obbebex.ite.embedded.server;

import com.obbebex.ite.attribute.server.api.AttributeController;
import com.obbebex.ite.attribute.server.api.AttributeTransferable;
import com.obbebex.ite.attribute.server.api.DoubleAttributeTransferable;
import com.obbebex.ite.attribute.server.api.LongAttributeTransferable;
import com.obbebex.ite.attribute.server.api.StringAttributeTransferable;
import com.obbebex.ite.embedded.server.Records.AttributeRecord;
import com.obbebex.ite.embedded.server.Records.AttributeSetRecord;
import com.obbebex.ite.embedded.server.Records.Stamp;
import com.obbebex.ite.embedded.server.Records.VendorInfoRecord;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;

/**
 * Keeps the generic attributes of elements, those that are not part of an attribute set.
 */
final class AttributeControllerImpl extends StoreController implements AttributeController {

	AttributeControllerImpl(File folder, UserContext context) {
		super(folder, context);
	}

	@Override
	public List<? extends AttributeTransferable> getAttributes(long projectId, String elementClass, Long elementId) {
		Store store = store();
		synchronized (store) {
			List<AttributeTransferable> result = new ArrayList<AttributeTransferable>();
			for (AttributeRecord<?> attribute : store.getData().attributes.values()) {
				if (attribute.getProjectId() == projectId && attribute.getAttributeSetId() == null
						&& attribute.isOf(elementClass, elementId)) {
					result.add(attribute);
				}
			}
			return result;
		}
	}

	@Override
	public StringAttributeTransferable createStringAttribute(long projectId, String elementClass, long elementId,
			String name, String value, String type, String description, long flags) {
		return (StringAttributeTransferable) createAttribute(String.class, projectId, elementClass, elementId, name,
				value, type, description, flags);
	}

	@Override
	public LongAttributeTransferable createLongAttribute(long projectId, String elementClass, long elementId,
			String name, Long value, String type, String description, long flags) {
		return (LongAttributeTransferable) createAttribute(Long.class, projectId, elementClass, elementId, name,
				value, type, description, flags);
	}

	@Override
	public DoubleAttributeTransferable createDoubleAttribute(long projectId, String elementClass, long elementId,
			String name, Double value, String type, String description, long flags) {
		return (DoubleAttributeTransferable) createAttribute(Double.class, projectId, elementClass, elementId, name,
				value, type, description, flags);
	}

	@Override
	public StringAttributeTransferable updateStringAttribute(long attributeId, String name, String value, String type,
			String description, long flags) {
		return (StringAttributeTransferable) updateAttribute(store(), user(), String.class, attributeId, name, value,
				type, description, flags);
	}

	@Override
	public LongAttributeTransferable updateLongAttribute(long attributeId, String name, Long value, String type,
			String description, long flags) {
		return (LongAttributeTransferable) updateAttribute(store(), user(), Long.class, attributeId, name, value,
				type, description, flags);
	}

	@Override
	public DoubleAttributeTransferable updateDoubleAttribute(long attributeId, String name, Double value, String type,
			String description, long flags) {
		return (DoubleAttributeTransferable) updateAttribute(store(), user(), Double.class, attributeId, name, value,
				type, description, flags);
	}

	@Override
	public void deleteAttribute(long attributeId) {
		Store store = store();
		synchronized (store) {
			AttributeRecord<?> attribute = store.getData().attributes.remove(attributeId);
			if (attribute == null) {
				throw missing("attribute", attributeId);
			}
			store.addHistory(attribute.getProjectId(), user(), "Attribute '" + attribute.getName() + "' deleted",
					ref(ATTRIBUTE_CLASS, attributeId),
					ref(attribute.getElementClass(), attribute.getElementId().longValue()));
			store.save();
		}
	}

	/**
	 * Counts the element's own attributes and those of the attribute set assigned to it.
	 */
	@Override
	public boolean isAttributeNameAlreadyAssigned(long projectId, String elementClass, long elementId, String name) {
		Store store = store();
		synchronized (store) {
			VendorInfoRecord vendor = new VendorInfoRecord(elementClass, Long.valueOf(elementId));
			for (AttributeRecord<?> attribute : store.getData().attributes.values()) {
				if (attribute.getProjectId() != projectId || !Objects.equals(attribute.getName(), name)) {
					continue;
				}
				Long setId = attribute.getAttributeSetId();
				if (setId == null ? attribute.isOf(elementClass, Long.valueOf(elementId))
						: store.getData().attributeSets.get(setId).getVendorSet().contains(vendor)) {
					return true;
				}
			}
			return false;
		}
	}

	/**
	 * Deletes the attributes and attribute sets of the project.
	 */
	@Override
	public void deleteProject(long projectId) {
		Store store = store();
		synchronized (store) {
			Iterator<AttributeRecord<?>> attributes = store.getData().attributes.values().iterator();
			while (attributes.hasNext()) {
				if (attributes.next().getProjectId() == projectId) {
					attributes.remove();
				}
			}
			Iterator<AttributeSetRecord> sets = store.getData().attributeSets.values().iterator();
			while (sets.hasNext()) {
				if (sets.next().getProjectId() == projectId) {
					sets.remove();
				}
			}
			store.addHistory(projectId, user(), "Attributes of the project deleted", ref(PROJECT_CLASS, projectId));
			store.save();
		}
	}

	private AttributeTransferable createAttribute(Class<?> valueType, long projectId, String elementClass,
			long elementId, String name, Object value, String type, String description, long flags) {
		Store store = store();
		synchronized (store) {
			getProject(store, projectId);
			AttributeRecord<?> attribute = AttributeRecord.create(valueType, store.nextId(), projectId, elementClass,
					Long.valueOf(elementId), null, name, description, type, flags, value, Stamp.created(user()));
			store.getData().attributes.put(attribute.getId(), attribute);
			store.addHistory(projectId, user(), "Attribute '" + name + "' created", ref(ATTRIBUTE_CLASS,
					attribute.getId()), ref(elementClass, elementId));
			store.save();
			return attribute;
		}
	}

	/**
	 * Changes an attribute of an element or of an attribute set; shared with the attribute set
	 * controller.
	 */
	static AttributeTransferable updateAttribute(Store store, String user, Class<?> valueType, long attributeId,
			String name, Object value, String type, String description, long flags) {
		synchronized (store) {
			AttributeRecord<?> old = store.getData().attributes.get(attributeId);
			if (old == null) {
				throw missing("attribute", attributeId);
			}
			AttributeRecord<?> attribute = old.update(valueType, name, description, type, flags, value, user);
			store.getData().attributes.put(attributeId, attribute);
			store.addHistory(old.getProjectId(), user, "Attribute '" + name + "' changed", ref(ATTRIBUTE_CLASS,
					attributeId), ref(old.getElementClass(), old.getElementId().longValue()));
			store.save();
			return attribute;
		}
	}
}
