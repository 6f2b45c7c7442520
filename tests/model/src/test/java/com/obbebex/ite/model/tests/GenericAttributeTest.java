/*
 * Drives the attribute services of the model against Element vendors defined in the test, which
 * form a parent and child tree. Attributes are created and given values on the elements, then a
 * set is created in the project and assigned, and the merged attribute map of the child is checked
 * for its own, set and inherited entries. After restartModel the services are fetched again and
 * the values and the set assignment are read back, so they must come from the store. Other tests
 * cover name clashes, an element with id -1, lookup after a rename, and the round trip of type
 * names.
 */
package com.obbebex.ite.model.tests;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.obbebex.ite.model.common.api.attributes.Attribute;
import com.obbebex.ite.model.common.api.attributes.AttributeFlag;
import com.obbebex.ite.model.common.api.attributes.AttributeService;
import com.obbebex.ite.model.common.api.attributes.AttributeSet;
import com.obbebex.ite.model.common.api.attributes.AttributeSetService;
import com.obbebex.ite.model.common.api.attributes.AttributeType;
import com.obbebex.ite.model.common.impl.attributes.AttributeVendor;
import com.obbebex.ite.model.project.api.Project;
import com.obbebex.ite.model.project.api.ProjectService;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

/**
 * Generic attributes and attribute sets of elements through the attribute services the model
 * Activator registers, kept by the embedded server of a local project.
 */
public class GenericAttributeTest extends ModelTest {

	@Test
	void keepsAttributesAndAttributeSetsOfElements() throws Exception {
		ProjectService projectService = model.getService(ProjectService.class);
		Project project = createLocalProject("Attributes");
		// The server id of the project becomes getProjectId of each element and ties the elements
		// to the store of that project.
		long projectId = projectService.getServerId(project);
		Element chapter = new Element(projectId, 10, null);
		// The constructor adds requirement to the children of chapter, so the tree can be walked
		// both upward and downward.
		Element requirement = new Element(projectId, 11, chapter);

		AttributeService attributeService = model.getService(AttributeService.class);
		attributeService.createAttribute(chapter, AttributeType.STRING, "Owner");
		attributeService.setAttributeValue(chapter, "Owner", "Anna");
		attributeService.createAttribute(requirement, AttributeType.INTEGER, "Effort");
		attributeService.setAttributeValue(requirement, "Effort", Long.valueOf(5));
		// Only the creation is recorded, so setting the value through the service adds no entry to
		// the change list of the vendor.
		assertEquals(List.of("CREATED Owner"), chapter.changes);

		AttributeSetService attributeSetService = model.getService(AttributeSetService.class);
		AttributeSet review = attributeSetService.createAttributeSet(project, "Review", "Review data");
		attributeService.createAttribute(review, AttributeType.BOOLEAN, "Reviewed");
		// The set is assigned to requirement alone, so its Reviewed attribute appears in the map
		// of requirement with the FROM_ATTRIBUTE_SET flag.
		attributeSetService.assignAttributeSet(requirement, review);

		// The element sees its own attributes, those of its attribute set and those of its parent.
		Map<String, Attribute> attributes = attributeService.getAttributeMap(requirement);
		assertEquals(Long.valueOf(5), attributes.get("Effort").getValue());
		assertTrue(attributes.get("Reviewed").getFlag(AttributeFlag.FROM_ATTRIBUTE_SET));
		assertEquals("Anna", attributes.get("Owner").getValue());
		assertTrue(attributes.get("Owner").getFlag(AttributeFlag.INHERITED));

		// The same Element objects are passed to the new services after the restart; their ids and
		// parent link are all that carries over.
		model.restartModel();
		selectLocalProject("Attributes");
		attributeService = model.getService(AttributeService.class);
		attributeSetService = model.getService(AttributeSetService.class);
		// Owner is still found on requirement through its parent chapter.
		assertEquals("Anna", attributeService.getAttributeValue(requirement, "Owner"));
		assertEquals(Long.valueOf(5), attributeService.getAttributeValue(requirement, "Effort"));
		review = attributeSetService.getAttributeSet(requirement);
		assertEquals("Review", review.getName());
		// names turns the attributes into plain strings so that the list can be compared by name.
		assertEquals(List.of("Reviewed"), names(attributeSetService.getAttributes(review)));

		// After the delete, the attribute map and getAttribute both report Effort as gone.
		attributeService.deleteAttribute(requirement, "Effort");
		assertFalse(attributeService.getAttributeMap(requirement).containsKey("Effort"));
		assertNull(attributeService.getAttribute(requirement, "Effort"));
	}

	@Test
	void rejectsTakenNamesAndElementsNotYetCommitted() throws Exception {
		ProjectService projectService = model.getService(ProjectService.class);
		Project project = createLocalProject("Names");
		long projectId = projectService.getServerId(project);
		Element chapter = new Element(projectId, 20, null);
		Element requirement = new Element(projectId, 21, chapter);
		AttributeService attributeService = model.getService(AttributeService.class);
		attributeService.createAttribute(chapter, AttributeType.STRING, "Owner");

		// Creating a second Owner on the same element is refused.
		assertThrows(IllegalArgumentException.class,
				() -> attributeService.createAttribute(chapter, AttributeType.STRING, "Owner"));
		// A name the element inherits is taken as well.
		assertThrows(IllegalArgumentException.class,
				() -> attributeService.createAttribute(requirement, AttributeType.INTEGER, "Owner"));
		// An element with id -1 fails with IllegalStateException, not the IllegalArgumentException
		// that the taken names raise.
		assertThrows(IllegalStateException.class,
				() -> attributeService.createAttribute(new Element(projectId, -1, null), AttributeType.STRING, "New"));
	}

	@Test
	void findsRenamedAttributeSetByItsNewName() throws Exception {
		ProjectService projectService = model.getService(ProjectService.class);
		Project project = createLocalProject("Renames");
		long projectId = projectService.getServerId(project);
		AttributeSetService attributeSetService = model.getService(AttributeSetService.class);
		AttributeSet review = attributeSetService.createAttributeSet(project, "Review", "Review data");

		// After a rename the set is found by its new name only.
		review.setName("Audit");
		// The lookup uses the project id and the current name; the old name then finds nothing.
		assertEquals("Audit", attributeSetService.getAttributeSet(projectId, "Audit").getName());
		assertNull(attributeSetService.getAttributeSet(projectId, "Review"));
	}

	@Test
	void parsesTheExternalFormOfEachTypeBackToThatType() {
		// Attribute definitions are stored with the external form of their type and read back
		// with parseType.
		for (AttributeType type : AttributeType.values()) {
			// Every constant of the enum must survive the round trip through toExternalForm and
			// parseType.
			assertEquals(type, AttributeType.parseType(type.toExternalForm()));
		}
	}

	private static List<String> names(List<? extends Attribute> attributes) {
		List<String> names = new ArrayList<String>();
		for (Attribute attribute : attributes) {
			names.add(attribute.getName());
		}
		return names;
	}

	/**
	 * An element of a project that owns attributes, as the requirements and chapters of the
	 * program do, with a parent whose attributes it inherits.
	 */
	private static final class Element implements AttributeVendor {

		private final long projectId;
		private final long elementId;
		private final Element parent;
		/**
		 * Each child constructor fills this list, and getVendorChildren returns it directly.
		 */
		private final List<AttributeVendor> children = new ArrayList<AttributeVendor>();
		/**
		 * This list stays package visible so the tests can assert on it; entries take the form
		 * built in notifyAttributeChange.
		 */
		final List<String> changes = new ArrayList<String>();

		Element(long projectId, long elementId, Element parent) {
			this.projectId = projectId;
			this.elementId = elementId;
			this.parent = parent;
			if (parent != null) {
				parent.children.add(this);
			}
		}

		@Override
		public long getProjectId() {
			return projectId;
		}

		@Override
		public long getElementId() {
			return elementId;
		}

		@Override
		public Class<?> getElementClass() {
			return Element.class;
		}

		@Override
		public AttributeVendor getVendorParent() {
			return parent;
		}

		@Override
		public List<AttributeVendor> getVendorChildren() {
			return children;
		}

		@Override
		public void notifyAttributeChange(Attribute.AttributeChangeType changeType, AttributeType attributeType,
				String attributeName, Object oldValue, Object newValue) {
			// Each entry is the change type and the attribute name joined by a space, for example
			// "CREATED Owner".
			changes.add(changeType + " " + attributeName);
		}
	}
}
