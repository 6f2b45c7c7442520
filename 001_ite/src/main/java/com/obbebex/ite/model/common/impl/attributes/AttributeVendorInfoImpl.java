package com.obbebex.ite.model.common.impl.attributes;

/**
 * Immutable {@link VendorInfo} made from a class name and an element id. The caches build a new
 * one for every lookup and use it as a map key, so two instances with the same class name and id
 * are equal.
 */
public final class AttributeVendorInfoImpl implements VendorInfo {

	private final String elementClass;
	private final long elementId;

	public AttributeVendorInfoImpl(String elementClass, long elementId) {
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

	@Override
	public boolean equals(Object obj) {
		if (this == obj) { return true; }
		if (obj == null) { return false; }
		if (getClass() != obj.getClass()) { return false; }
		final AttributeVendorInfoImpl other = (AttributeVendorInfoImpl) obj;
		if (elementId != other.elementId) { return false; }
		if (elementClass == null) {
			return other.elementClass == null;
		}
		return elementClass.equals(other.elementClass);
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((elementClass == null) ? 0 : elementClass.hashCode());
		result = prime * result + (int) (elementId ^ (elementId >>> 32));
		return result;
	}

	@Override
	public String toString() {
		return new StringBuilder(String.valueOf(elementClass)).append(" [").append(elementId).append("]").toString();
	}

}
