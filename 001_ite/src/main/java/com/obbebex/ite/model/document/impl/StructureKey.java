package com.obbebex.ite.model.document.impl;

import java.io.Serializable;

import javax.persistence.Column;
import javax.persistence.Embeddable;

/**
 * Primary key of a DerbyStructureEntity: the root id together with the class type of the
 * structure, so each class type keeps its own structure per root.
 */
@Embeddable
public class StructureKey implements Serializable {

	private static final long serialVersionUID = 1L;

	@Column(name = "rootId")
	private long rootId;

	@Column(name = "classType")
	private String classType;

	// JPA needs a no-argument constructor to load rows.
	@Deprecated
	public StructureKey() {
	}

	public StructureKey(long rootId, String classType) {
		this.rootId = rootId;
		this.classType = classType;
	}

	public long getRootId() {
		return rootId;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) { return true; }
		if (obj == null) { return false; }
		if (getClass() != obj.getClass()) { return false; }
		final StructureKey other = (StructureKey) obj;
		if (rootId != other.rootId) { return false; }
		return classType == null ? other.classType == null : classType.equals(other.classType);
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + (int) (rootId ^ (rootId >>> 32));
		result = prime * result + ((classType == null) ? 0 : classType.hashCode());
		return result;
	}

	@Override
	public String toString() {
		return new StringBuilder(String.valueOf(classType)).append(" [").append(rootId).append("]").toString();
	}

}
