/*
 * Tracks an element by its id and returns the element's latest version on demand, through the
 * version id service for the element class. It follows id change events: when an event's old id
 * equals the held id, it takes the new id and then calls the optional handler. When finalized, it
 * removes itself from the id event service by project id.
 */
package com.obbebex.ite.model.common.api.service;

import com.obbebex.ite.common.util.NullSafeHelper;
import com.obbebex.ite.model.common.api.versioning.Version;

public class LatestVersionReferenceImpl<T extends Version> implements LatestVersionReference<T>, IdEventListener {

	private final long projectId;
	private final Class<T> objectClass;
	private final LatestVersionReferenceHandler<T> handler;
	private final ServiceLookup serviceLookup;
	
	/**
	 * Null until setId or setReference is called; getLatestVersion returns null while it stays
	 * null.
	 */
	private Long elementId;

	/**
	 * The handler may be null and is then skipped, but objectClass and serviceLookup are required.
	 */
	protected LatestVersionReferenceImpl(final long projectId, final Class<T> objectClass, final LatestVersionReferenceHandler<T> handler, final ServiceLookup serviceLookup) {
		if (objectClass == null) {
			throw new NullPointerException();
		}
		if (serviceLookup == null) {
			throw new NullPointerException();
		}
		
		this.projectId = projectId;
		this.objectClass = objectClass;
		this.serviceLookup = serviceLookup;
		this.handler = handler;
	}
	
	@Override
	public Long getElementId() {
		return elementId;
	}

	@Override
	public T getLatestVersion() {
		if (elementId == null) {
			return null;
		}
		
		final VersionIdService<T> service = getIdService();
		return service.getLatestVersion(projectId, elementId);
	}

	private VersionIdService<T> getIdService() {
		final IdServiceRegister register = serviceLookup.getSafeService(IdServiceRegister.class);
		return register.getVersionIdService(objectClass);
	}
	
	@Override
	public void setId(final long elementId) {
		this.elementId = elementId;
	}

	@Override
	public void handleEvent(final IdEvent event) {
		if (event instanceof IdChangeEvent) {
			final IdChangeEvent changeEvent = (IdChangeEvent)event;
			handle(changeEvent);
		}
		
	}
	
	private void handle(final IdChangeEvent changeEvent) {
		// The old id is boxed so it can be compared with the held id, which may be null. Example:
		// with a held id of 5, an event from 5 to 9 sets the held id to 9, then passes old id 5 to
		// the handler; an event from 7 to 9 is ignored.
		if (NullSafeHelper.equals(Long.valueOf(changeEvent.getOldElementId()), elementId)) {
			elementId = changeEvent.getNewElementId();
			if (handler != null) {
				handler.handleIdChange(this, changeEvent.getOldElementId());
			}
		}
	}
	
	@Override
	protected void finalize() throws Throwable {
		final IdEventService service = serviceLookup.getSafeService(IdEventService.class);
		service.removeIdEventListener(projectId, this);
		super.finalize();
	}

	@Override
	public boolean isUnversioned() {
		 // Negative ids count as unversioned; if no id has been set, unboxing the null field
		 // throws a NullPointerException.
		 if (elementId < 0L) {
			 return true;
		 }
		 return false;
	}
	
	@Override
	public void setReference(final T reference) {
		if (reference == null) {
			throw new NullPointerException("reference");
		}
		final VersionIdService<T> idService = getIdService();
		elementId = idService.getElementId(reference);
	}

}
