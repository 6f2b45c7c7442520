/*
 * An immutable pair of a class and an id, both fixed in the constructor.
 */
package com.obbebex.ite.model.common.api.objectnet;

public final class ObjectIdentifierImpl implements ObjectIdentifier {
	
	private final Class<?> objectClass;
	/**
	 * The id is a boxed Long, so it can hold null, and the constructor checks neither argument for
	 * null.
	 */
	private final Long objectId;
	
	public ObjectIdentifierImpl(final Class<?> objectClass, final Long objectId) {
		this.objectClass = objectClass;
		this.objectId = objectId;
	}

	@Override
	public Class<?> getObjectClass() {
		return objectClass;
	}

	@Override
	public Long getObjectId() {
		return objectId;
	}

	
}
