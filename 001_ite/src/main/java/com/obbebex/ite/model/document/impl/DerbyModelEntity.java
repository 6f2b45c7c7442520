/*
 * Holds a model element's bytes in a blob column capped at 100M. The bytes can be replaced in
 * place through setElement, while the key is fixed once constructed.
 */
package com.obbebex.ite.model.document.impl;

import javax.persistence.Column;
import javax.persistence.EmbeddedId;
import javax.persistence.Entity;
import javax.persistence.Lob;
import javax.persistence.Table;

/**
 * One serialized model element per row, keyed by its element id (see ModelKey).
 */
@Entity
@Table(name = "modelelement")
public class DerbyModelEntity {

	@EmbeddedId
	private ModelKey id;

	@Lob
	@Column(columnDefinition="blob(100M)")
	private byte[] element;

	@Deprecated
	public DerbyModelEntity() {
	}

	public DerbyModelEntity(long id, byte[] element) {
		// ModelKey splits the id into magnitude and sign flag, so -7 and 7 give different keys.
		this.id = new ModelKey(id);
		this.element = element;
	}

	public byte[] getByteArray() {
		return element;
	}

	public void setElement(byte[] element) {
		this.element = element;
	}

	// Equality and hashCode use only the key.
	@Override
	public boolean equals(Object obj) {
		if (this == obj) { return true; }
		if (obj == null) { return false; }
		if (getClass() != obj.getClass()) { return false; }
		final DerbyModelEntity other = (DerbyModelEntity) obj;
		// An instance built with the no-argument constructor has a null key, which equals only
		// another null key.
		return id == null ? other.id == null : id.equals(other.id);
	}

	@Override
	public int hashCode() {
		return id == null ? 0 : id.hashCode();
	}

	@Override
	public String toString() {
		return new StringBuilder("DerbyModelEntity [").append(id).append("]").toString();
	}

}
