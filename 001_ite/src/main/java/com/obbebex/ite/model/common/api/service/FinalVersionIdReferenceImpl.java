/*
 * Refers to one fixed version of an element, held as a project id, an element id and a version id.
 * The version is resolved lazily through the version id service registered for the element class
 * in the IdServiceRegister. A resolved version is cached only when it is not the latest version,
 * so a latest version is fetched again on every call.
 */
package com.obbebex.ite.model.common.api.service;

import com.obbebex.ite.model.common.api.versioning.Version;

public class FinalVersionIdReferenceImpl<T extends Version> implements FinalVersionIdReference<T> {
	
	private final long projectId;
	private final Class<T> objectClass;
	private final ServiceLookup serviceLookup;
	private Long elementId;
	private Long versionId;
	private T reference;
	
	protected FinalVersionIdReferenceImpl(final long projectId, final Class<T> objectClass, final ServiceLookup serviceLookup,
			final long elementId, final long versionId) {
		this.projectId = projectId;
		this.objectClass = objectClass;
		this.serviceLookup = serviceLookup;
		this.elementId = elementId;
		this.versionId = versionId;
		reference = null;
	}

	@Override
	public long getElementId() {
		return elementId;
	}

	@Override
	public T getReference() {
		if (elementId == null) {
			return null;
		}
		if (reference != null) {
			return reference;
		}
		
		final VersionIdService<T> service = getIdService();
		final T r = service.getVersion(projectId, elementId, versionId);
		if (!r.isLatestVersion()) {
			reference = r;
		}
		return r;
	}
	
	private VersionIdService<T> getIdService() {
		// Looked up again on each uncached call; getSafeService throws a RuntimeException if no
		// IdServiceRegister is available.
		final IdServiceRegister register = serviceLookup.getSafeService(IdServiceRegister.class);
		return register.getVersionIdService(objectClass);
	}

	@Override
	public long getVersionId() {
		return versionId;
	}

}
