/*
 * Stand-in for the ITE server's API: the transferable class of an attribute of a versioned
 * element, built by the client when it stores an element version.
 */
package com.obbebex.ite.attribute.server.trans;

import com.obbebex.ite.attribute.server.api.VersionedAttributeTransferable;

/**
 * Immutable value object of a {@link VersionedAttributeTransferable}. It also carries the id and
 * version id of the element version the attribute is stored with, as the client gives them.
 */
public class VersionedAttributeTransferableImpl implements VersionedAttributeTransferable {

	private static final long serialVersionUID = 1L;

	private final long id;
	private final long versionId;
	private final long elementId;
	private final long elementVersionId;
	private final String name;
	private final String description;
	private final String type;
	private final long flags;
	private final String value;
	private final long projectId;
	private final boolean deleted;
	private final Long parentId;

	public VersionedAttributeTransferableImpl(long id, long versionId, long elementId, long elementVersionId,
			String name, String description, String type, long flags, String value, long projectId,
			boolean deleted, Long parentId) {
		this.id = id;
		this.versionId = versionId;
		this.elementId = elementId;
		this.elementVersionId = elementVersionId;
		this.name = name;
		this.description = description;
		this.type = type;
		this.flags = flags;
		this.value = value;
		this.projectId = projectId;
		this.deleted = deleted;
		this.parentId = parentId;
	}

	@Override
	public long getId() {
		return id;
	}

	@Override
	public long getVersionId() {
		return versionId;
	}

	@Override
	public long getProjectId() {
		return projectId;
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
	public String getType() {
		return type;
	}

	@Override
	public long getFlags() {
		return flags;
	}

	@Override
	public String getValue() {
		return value;
	}

	@Override
	public boolean isDeleted() {
		return deleted;
	}

	@Override
	public Long getParentId() {
		return parentId;
	}
}
