package com.obbebex.ite.model.document.impl;

import java.io.Serializable;

import javax.persistence.Column;
import javax.persistence.Embeddable;

/**
 * Primary key of a DerbyModelEntity. The element id is kept as its magnitude in id plus a
 * negative flag, so the smallest (most negative) id is the largest magnitude among the negative
 * rows: id -7 is stored as 7 with negative true.
 */
@Embeddable
public class ModelKey implements Serializable {

	private static final long serialVersionUID = 1L;

	@Column(name = "id")
	private long id;

	@Column(name = "negative")
	private boolean negative;

	// JPA needs a no-argument constructor to load rows.
	@Deprecated
	public ModelKey() {
	}

	public ModelKey(long id) {
		this.negative = id < 0;
		this.id = Math.abs(id);
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) { return true; }
		if (obj == null) { return false; }
		if (getClass() != obj.getClass()) { return false; }
		final ModelKey other = (ModelKey) obj;
		return id == other.id && negative == other.negative;
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + (int) (id ^ (id >>> 32));
		result = prime * result + (negative ? 1231 : 1237);
		return result;
	}

	@Override
	public String toString() {
		return Long.toString(negative ? -id : id);
	}

}
