package com.obbebex.ite.model.document.impl;

import javax.persistence.Column;
import javax.persistence.EmbeddedId;
import javax.persistence.Entity;
import javax.persistence.Lob;
import javax.persistence.Table;

/**
 * One serialized root structure per row, keyed by root id and class type (see StructureKey).
 */
@Entity
@Table(name = "structure")
public class DerbyStructureEntity {

	@EmbeddedId
	private StructureKey key;

	@Lob
	@Column(columnDefinition="blob(100M)")
	private byte[] content;

	// JPA needs a no-argument constructor to load rows. It is deprecated so other code uses the
	// full constructor.
	@Deprecated
	public DerbyStructureEntity() {
	}

	/**
	 * The content is set afterwards with setContent.
	 */
	public DerbyStructureEntity(StructureKey key) {
		this.key = key;
	}

	public long getRootId() {
		return key.getRootId();
	}

	public byte[] getContent() {
		return content;
	}

	public void setContent(byte[] content) {
		this.content = content;
	}

	// Equality and hashCode use only the key.
	@Override
	public boolean equals(Object obj) {
		if (this == obj) { return true; }
		if (obj == null) { return false; }
		if (getClass() != obj.getClass()) { return false; }
		final DerbyStructureEntity other = (DerbyStructureEntity) obj;
		return key == null ? other.key == null : key.equals(other.key);
	}

	@Override
	public int hashCode() {
		return key == null ? 0 : key.hashCode();
	}

	@Override
	public String toString() {
		return new StringBuilder("DerbyStructureEntity [").append(key).append("]").toString();
	}

}
