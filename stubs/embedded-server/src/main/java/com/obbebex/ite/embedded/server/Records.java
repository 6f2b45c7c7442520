/*
 * Stand-in for the ITE server: the records the stand-in server stores and hands out as
 * transferables.
 */
package com.obbebex.ite.embedded.server;

import com.obbebex.ite.attribute.server.api.AttributeSetTransferable;
import com.obbebex.ite.attribute.server.api.AttributeTransferable;
import com.obbebex.ite.attribute.server.api.VendorInfoTransferable;
import com.obbebex.ite.common.server.api.AbstractFileTransferable;
import com.obbebex.ite.common.server.api.BlobTransferable;
import com.obbebex.ite.common.server.api.FileTransferable;
import com.obbebex.ite.common.server.api.FolderTransferable;
import com.obbebex.ite.common.server.api.ModificationInfo;
import com.obbebex.ite.history.server.api.ElementReferenceTransferable;
import com.obbebex.ite.history.server.api.HistoryTransferable;
import com.obbebex.ite.note.server.api.NoteTransferable;
import com.obbebex.ite.project.server.api.ProjectAttribute;
import com.obbebex.ite.project.server.api.ServerProject;
import com.obbebex.ite.versioning.server.api.VersionMetaData;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;

/**
 * The immutable records of the store. A change replaces a record by a new one, so a record handed
 * out to the client keeps the state of the moment it was read.
 */
final class Records {

	private Records() {
	}

	/**
	 * A project.
	 */
	static final class ProjectRecord implements ServerProject, Serializable {

		private static final long serialVersionUID = 1L;

		private final long id;
		private final String name;
		private final String description;
		private final String typeId;

		ProjectRecord(long id, String name, String description, String typeId) {
			this.id = id;
			this.name = name;
			this.description = description;
			this.typeId = typeId;
		}

		ProjectRecord withName(String newName) {
			return new ProjectRecord(id, newName, description, typeId);
		}

		ProjectRecord withDescription(String newDescription) {
			return new ProjectRecord(id, name, newDescription, typeId);
		}

		@Override
		public long getId() {
			return id;
		}

		@Override
		public String getProjectName() {
			return name;
		}

		@Override
		public String getProjectDescription() {
			return description;
		}

		@Override
		public String getProjectTypeId() {
			return typeId;
		}
	}

	/**
	 * An attribute of a project; the sub classes fix the type of the value.
	 */
	abstract static class ProjectAttributeRecord<V> implements ProjectAttribute, Serializable {

		private static final long serialVersionUID = 1L;

		private final long id;
		private final long projectId;
		private final String name;
		private final String description;
		private final long flags;
		private final String type;
		private final V value;
		private final long creationDate;
		private final long modificationDate;

		ProjectAttributeRecord(long id, long projectId, String name, String description, long flags, String type,
				V value, long creationDate, long modificationDate) {
			this.id = id;
			this.projectId = projectId;
			this.name = name;
			this.description = description;
			this.flags = flags;
			this.type = type;
			this.value = value;
			this.creationDate = creationDate;
			this.modificationDate = modificationDate;
		}

		/**
		 * @param valueType
		 *            String, Long or Double
		 */
		static ProjectAttributeRecord<?> create(Class<?> valueType, long id, long projectId, String name,
				String description, long flags, String type, Object value, long creationDate, long modificationDate) {
			if (valueType == String.class) {
				return new StringProjectAttribute(id, projectId, name, description, flags, type, (String) value,
						creationDate, modificationDate);
			}
			if (valueType == Long.class) {
				return new LongProjectAttribute(id, projectId, name, description, flags, type, (Long) value,
						creationDate, modificationDate);
			}
			return new DoubleProjectAttribute(id, projectId, name, description, flags, type, (Double) value,
					creationDate, modificationDate);
		}

		long getProjectId() {
			return projectId;
		}

		@Override
		public long getId() {
			return id;
		}

		@Override
		public String getName() {
			return name;
		}

		@Override
		public String getDescription() {
			return description;
		}

		@Override
		public long getFlags() {
			return flags;
		}

		@Override
		public String getType() {
			return type;
		}

		public V getValue() {
			return value;
		}

		@Override
		public long getCreationDate() {
			return creationDate;
		}

		@Override
		public long getModificationDate() {
			return modificationDate;
		}
	}

	static final class StringProjectAttribute extends ProjectAttributeRecord<String>
			implements com.obbebex.ite.project.server.api.StringAttributeTransferable {

		private static final long serialVersionUID = 1L;

		StringProjectAttribute(long id, long projectId, String name, String description, long flags, String type,
				String value, long creationDate, long modificationDate) {
			super(id, projectId, name, description, flags, type, value, creationDate, modificationDate);
		}
	}

	static final class LongProjectAttribute extends ProjectAttributeRecord<Long>
			implements com.obbebex.ite.project.server.api.LongAttributeTransferable {

		private static final long serialVersionUID = 1L;

		LongProjectAttribute(long id, long projectId, String name, String description, long flags, String type,
				Long value, long creationDate, long modificationDate) {
			super(id, projectId, name, description, flags, type, value, creationDate, modificationDate);
		}
	}

	static final class DoubleProjectAttribute extends ProjectAttributeRecord<Double>
			implements com.obbebex.ite.project.server.api.DoubleAttributeTransferable {

		private static final long serialVersionUID = 1L;

		DoubleProjectAttribute(long id, long projectId, String name, String description, long flags, String type,
				Double value, long creationDate, long modificationDate) {
			super(id, projectId, name, description, flags, type, value, creationDate, modificationDate);
		}
	}

	/**
	 * Who created and last changed a record, and when.
	 */
	static final class Stamp implements ModificationInfo, Serializable {

		private static final long serialVersionUID = 1L;

		private final String creationUser;
		private final long creationDate;
		private final String modificationUser;
		private final long modificationDate;

		private Stamp(String creationUser, long creationDate, String modificationUser, long modificationDate) {
			this.creationUser = creationUser;
			this.creationDate = creationDate;
			this.modificationUser = modificationUser;
			this.modificationDate = modificationDate;
		}

		static Stamp created(String user) {
			long now = System.currentTimeMillis();
			return new Stamp(user, now, user, now);
		}

		Stamp modified(String user) {
			return new Stamp(creationUser, creationDate, user, System.currentTimeMillis());
		}

		@Override
		public String getCreationUser() {
			return creationUser;
		}

		@Override
		public long getCreationDate() {
			return creationDate;
		}

		@Override
		public String getModificationUser() {
			return modificationUser;
		}

		@Override
		public long getModificationDate() {
			return modificationDate;
		}
	}

	/**
	 * A record with an id and a description that keeps who created and last changed it, and when.
	 */
	abstract static class StampedRecord implements Serializable {

		private static final long serialVersionUID = 1L;

		private final long id;
		private final String description;
		private final Stamp stamp;

		StampedRecord(long id, String description, Stamp stamp) {
			this.id = id;
			this.description = description;
			this.stamp = stamp;
		}

		Stamp getStamp() {
			return stamp;
		}

		public long getId() {
			return id;
		}

		public String getDescription() {
			return description;
		}

		public long getCreationDate() {
			return stamp.getCreationDate();
		}

		public String getCreationUser() {
			return stamp.getCreationUser();
		}

		public long getModificationDate() {
			return stamp.getModificationDate();
		}

		public String getModificationUser() {
			return stamp.getModificationUser();
		}
	}

	/**
	 * A generic attribute of an element, or of an attribute set (element class "AttributeSet",
	 * element id the set id); the sub classes fix the type of the value.
	 */
	abstract static class AttributeRecord<V> extends StampedRecord implements AttributeTransferable {

		private static final long serialVersionUID = 1L;

		private final long projectId;
		private final String elementClass;
		private final Long elementId;
		private final Long attributeSetId;
		private final String name;
		private final String type;
		private final long flags;
		private final V value;

		AttributeRecord(long id, long projectId, String elementClass, Long elementId, Long attributeSetId,
				String name, String description, String type, long flags, V value, Stamp stamp) {
			super(id, description, stamp);
			this.projectId = projectId;
			this.elementClass = elementClass;
			this.elementId = elementId;
			this.attributeSetId = attributeSetId;
			this.name = name;
			this.type = type;
			this.flags = flags;
			this.value = value;
		}

		/**
		 * @param valueType
		 *            String, Long or Double
		 */
		static AttributeRecord<?> create(Class<?> valueType, long id, long projectId, String elementClass,
				Long elementId, Long attributeSetId, String name, String description, String type, long flags,
				Object value, Stamp stamp) {
			if (valueType == String.class) {
				return new StringAttribute(id, projectId, elementClass, elementId, attributeSetId, name, description,
						type, flags, (String) value, stamp);
			}
			if (valueType == Long.class) {
				return new LongAttribute(id, projectId, elementClass, elementId, attributeSetId, name, description,
						type, flags, (Long) value, stamp);
			}
			return new DoubleAttribute(id, projectId, elementClass, elementId, attributeSetId, name, description,
					type, flags, (Double) value, stamp);
		}

		/**
		 * @return a record of the given value type with the same id, owner and creation data.
		 */
		AttributeRecord<?> update(Class<?> valueType, String newName, String newDescription, String newType,
				long newFlags, Object newValue, String user) {
			return create(valueType, getId(), projectId, elementClass, elementId, attributeSetId, newName,
					newDescription, newType, newFlags, newValue, getStamp().modified(user));
		}

		long getProjectId() {
			return projectId;
		}

		/**
		 * @return the id of the attribute set holding the attribute, or null.
		 */
		Long getAttributeSetId() {
			return attributeSetId;
		}

		boolean isOf(String otherClass, Long otherId) {
			return (otherClass == null || otherClass.equals(elementClass))
					&& (otherId == null || otherId.equals(elementId));
		}

		@Override
		public String getName() {
			return name;
		}

		@Override
		public String getType() {
			return type;
		}

		@Override
		public long getFlags() {
			return flags;
		}

		@Override
		public String getElementClass() {
			return elementClass;
		}

		@Override
		public Long getElementId() {
			return elementId;
		}

		public V getValue() {
			return value;
		}
	}

	static final class StringAttribute extends AttributeRecord<String>
			implements com.obbebex.ite.attribute.server.api.StringAttributeTransferable {

		private static final long serialVersionUID = 1L;

		StringAttribute(long id, long projectId, String elementClass, Long elementId, Long attributeSetId,
				String name, String description, String type, long flags, String value, Stamp stamp) {
			super(id, projectId, elementClass, elementId, attributeSetId, name, description, type, flags, value,
					stamp);
		}
	}

	static final class LongAttribute extends AttributeRecord<Long>
			implements com.obbebex.ite.attribute.server.api.LongAttributeTransferable {

		private static final long serialVersionUID = 1L;

		LongAttribute(long id, long projectId, String elementClass, Long elementId, Long attributeSetId,
				String name, String description, String type, long flags, Long value, Stamp stamp) {
			super(id, projectId, elementClass, elementId, attributeSetId, name, description, type, flags, value,
					stamp);
		}
	}

	static final class DoubleAttribute extends AttributeRecord<Double>
			implements com.obbebex.ite.attribute.server.api.DoubleAttributeTransferable {

		private static final long serialVersionUID = 1L;

		DoubleAttribute(long id, long projectId, String elementClass, Long elementId, Long attributeSetId,
				String name, String description, String type, long flags, Double value, Stamp stamp) {
			super(id, projectId, elementClass, elementId, attributeSetId, name, description, type, flags, value,
					stamp);
		}
	}

	/**
	 * An element, named by class name and id.
	 */
	static final class VendorInfoRecord implements VendorInfoTransferable, Serializable {

		private static final long serialVersionUID = 1L;

		private final String elementClass;
		private final Long elementId;

		VendorInfoRecord(String elementClass, Long elementId) {
			this.elementClass = elementClass;
			this.elementId = elementId;
		}

		@Override
		public String getElementClass() {
			return elementClass;
		}

		@Override
		public Long getElementId() {
			return elementId;
		}

		@Override
		public boolean equals(Object obj) {
			if (!(obj instanceof VendorInfoRecord)) {
				return false;
			}
			VendorInfoRecord other = (VendorInfoRecord) obj;
			return Objects.equals(elementClass, other.elementClass) && Objects.equals(elementId, other.elementId);
		}

		@Override
		public int hashCode() {
			return Objects.hash(elementClass, elementId);
		}
	}

	/**
	 * An attribute set of a project with the elements it is assigned to.
	 */
	static final class AttributeSetRecord extends StampedRecord implements AttributeSetTransferable {

		private static final long serialVersionUID = 1L;

		private final long projectId;
		private final String name;
		private final Set<VendorInfoTransferable> vendorSet;

		AttributeSetRecord(long id, long projectId, String name, String description, Stamp stamp,
				Set<VendorInfoTransferable> vendorSet) {
			super(id, description, stamp);
			this.projectId = projectId;
			this.name = name;
			this.vendorSet = Collections.unmodifiableSet(new LinkedHashSet<VendorInfoTransferable>(vendorSet));
		}

		AttributeSetRecord update(String newName, String newDescription, String user) {
			return new AttributeSetRecord(getId(), projectId, newName, newDescription, getStamp().modified(user),
					vendorSet);
		}

		AttributeSetRecord withVendor(VendorInfoRecord vendor, boolean assigned, String user) {
			Set<VendorInfoTransferable> vendors = new LinkedHashSet<VendorInfoTransferable>(vendorSet);
			if (assigned) {
				vendors.add(vendor);
			}
			else {
				vendors.remove(vendor);
			}
			return new AttributeSetRecord(getId(), projectId, name, getDescription(), getStamp().modified(user),
					vendors);
		}

		long getProjectId() {
			return projectId;
		}

		@Override
		public String getName() {
			return name;
		}

		@Override
		public Set<VendorInfoTransferable> getVendorSet() {
			return vendorSet;
		}
	}

	/**
	 * A blob reference; its bytes are kept in a file of the store.
	 */
	static final class BlobRecord extends StampedRecord implements BlobTransferable {

		private static final long serialVersionUID = 1L;

		private final String filename;
		private final long filesize;

		BlobRecord(long id, String filename, String description, long filesize, Stamp stamp) {
			super(id, description, stamp);
			this.filename = filename;
			this.filesize = filesize;
		}

		BlobRecord update(String newFilename, String newDescription, long newFilesize, String user) {
			return new BlobRecord(getId(), newFilename, newDescription, newFilesize, getStamp().modified(user));
		}

		@Override
		public String getFilename() {
			return filename;
		}

		@Override
		public long getFilesize() {
			return filesize;
		}
	}

	/**
	 * A file or folder attached to an element.
	 */
	abstract static class AbstractFileRecord extends StampedRecord implements AbstractFileTransferable {

		private static final long serialVersionUID = 1L;

		private final long elementId;
		private final Long parentId;
		private final String name;

		AbstractFileRecord(long id, long elementId, Long parentId, String name, String description, Stamp stamp) {
			super(id, description, stamp);
			this.elementId = elementId;
			this.parentId = parentId;
			this.name = name;
		}

		long getElementId() {
			return elementId;
		}

		@Override
		public String getName() {
			return name;
		}

		@Override
		public Long getParentId() {
			return parentId;
		}

		@Override
		public ModificationInfo getModificationInfo() {
			return getStamp();
		}
	}

	static final class FileRecord extends AbstractFileRecord implements FileTransferable {

		private static final long serialVersionUID = 1L;

		private final Long blobRefId;
		private final long size;

		FileRecord(long id, long elementId, Long parentId, String name, String description, Stamp stamp,
				Long blobRefId, long size) {
			super(id, elementId, parentId, name, description, stamp);
			this.blobRefId = blobRefId;
			this.size = size;
		}

		FileRecord update(String newName, String newDescription, Long newParentId, Long newBlobRefId, long newSize,
				String user) {
			return new FileRecord(getId(), getElementId(), newParentId, newName, newDescription,
					getStamp().modified(user), newBlobRefId, newSize);
		}

		@Override
		public Long getBlobRefId() {
			return blobRefId;
		}

		@Override
		public long getSize() {
			return size;
		}
	}

	/**
	 * A folder; the store keeps it without children, the controller hands it out with them.
	 */
	static final class FolderRecord extends AbstractFileRecord implements FolderTransferable {

		private static final long serialVersionUID = 1L;

		private final List<AbstractFileTransferable> children;

		FolderRecord(long id, long elementId, Long parentId, String name, String description, Stamp stamp,
				List<? extends AbstractFileTransferable> children) {
			super(id, elementId, parentId, name, description, stamp);
			this.children = Collections.unmodifiableList(new ArrayList<AbstractFileTransferable>(children));
		}

		FolderRecord update(String newName, String newDescription, Long newParentId, String user) {
			return new FolderRecord(getId(), getElementId(), newParentId, newName, newDescription,
					getStamp().modified(user), Collections.<AbstractFileTransferable> emptyList());
		}

		FolderRecord withChildren(List<? extends AbstractFileTransferable> newChildren) {
			return new FolderRecord(getId(), getElementId(), getParentId(), getName(), getDescription(), getStamp(),
					newChildren);
		}

		@Override
		public List<? extends AbstractFileTransferable> getChildren() {
			return children;
		}
	}

	/**
	 * The version data of a note; a note has one version, changed by deleting and restoring.
	 */
	static final class NoteMetaData implements VersionMetaData {

		private static final long serialVersionUID = 1L;

		private final long versionId;
		private final long versionDate;
		private final String versionUser;
		private final String versionComment;
		private final long modificationDate;
		private final String modificationUser;
		private final String modificationComment;

		NoteMetaData(long versionId, long versionDate, String versionUser, String versionComment,
				long modificationDate, String modificationUser, String modificationComment) {
			this.versionId = versionId;
			this.versionDate = versionDate;
			this.versionUser = versionUser;
			this.versionComment = versionComment;
			this.modificationDate = modificationDate;
			this.modificationUser = modificationUser;
			this.modificationComment = modificationComment;
		}

		NoteMetaData modified(String user, String comment) {
			return new NoteMetaData(versionId, versionDate, versionUser, versionComment, System.currentTimeMillis(),
					user, comment);
		}

		@Override
		public long getVersionId() {
			return versionId;
		}

		@Override
		public int getMajorVersionNumber() {
			return 1;
		}

		@Override
		public int getMinorVersionNumber() {
			return 0;
		}

		@Override
		public int getInternalVersionNumber() {
			return 1;
		}

		@Override
		public Date getVersionDate() {
			return new Date(versionDate);
		}

		@Override
		public String getVersionUserName() {
			return versionUser;
		}

		@Override
		public String getVersionComment() {
			return versionComment;
		}

		@Override
		public Date getModificationDate() {
			return new Date(modificationDate);
		}

		@Override
		public String getModificationUser() {
			return modificationUser;
		}

		@Override
		public String getModificationComment() {
			return modificationComment;
		}
	}

	/**
	 * A note attached to an element.
	 */
	static final class NoteRecord implements NoteTransferable {

		private static final long serialVersionUID = 1L;

		private final long id;
		private final long projectId;
		private final String elementClass;
		private final long elementId;
		private final boolean deleted;
		private final NoteMetaData metaData;

		NoteRecord(long id, long projectId, String elementClass, long elementId, boolean deleted,
				NoteMetaData metaData) {
			this.id = id;
			this.projectId = projectId;
			this.elementClass = elementClass;
			this.elementId = elementId;
			this.deleted = deleted;
			this.metaData = metaData;
		}

		NoteRecord withDeleted(boolean newDeleted, String user) {
			return new NoteRecord(id, projectId, elementClass, elementId, newDeleted,
					metaData.modified(user, newDeleted ? "deleted" : "restored"));
		}

		long getProjectId() {
			return projectId;
		}

		String getElementClass() {
			return elementClass;
		}

		long getElementId() {
			return elementId;
		}

		boolean isDeleted() {
			return deleted;
		}

		@Override
		public long getId() {
			return id;
		}

		@Override
		public long getVersionId() {
			return metaData.getVersionId();
		}

		@Override
		public VersionMetaData getVersionMetaData() {
			return metaData;
		}
	}

	/**
	 * An element involved in a history entry.
	 */
	static final class ElementReferenceRecord implements ElementReferenceTransferable, Serializable {

		private static final long serialVersionUID = 1L;

		private final long elementId;
		private final String elementClass;

		ElementReferenceRecord(String elementClass, long elementId) {
			this.elementClass = elementClass;
			this.elementId = elementId;
		}

		@Override
		public long getElementId() {
			return elementId;
		}

		@Override
		public String getElementClass() {
			return elementClass;
		}
	}

	/**
	 * An entry of the history of a project.
	 */
	static final class HistoryRecord implements HistoryTransferable, Serializable {

		private static final long serialVersionUID = 1L;

		private final long projectId;
		private final long date;
		private final String message;
		private final String user;
		private final List<ElementReferenceTransferable> involvedElements;

		HistoryRecord(long projectId, long date, String message, String user,
				List<ElementReferenceTransferable> involvedElements) {
			this.projectId = projectId;
			this.date = date;
			this.message = message;
			this.user = user;
			this.involvedElements = Collections
					.unmodifiableList(new ArrayList<ElementReferenceTransferable>(involvedElements));
		}

		long getProjectId() {
			return projectId;
		}

		@Override
		public long getDate() {
			return date;
		}

		@Override
		public String getMessage() {
			return message;
		}

		@Override
		public String getUser() {
			return user;
		}

		@Override
		public List<ElementReferenceTransferable> getInvolvedElements() {
			return involvedElements;
		}
	}
}
