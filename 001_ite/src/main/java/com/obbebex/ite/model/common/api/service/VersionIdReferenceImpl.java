/*
 * Holds a lazily resolved pointer to one versioned element, made of a project id, an element id
 * and an optional version id, and resolves it through the VersionIdService registered for its
 * class. getReference passes a null version id to the service unchanged, and once the element is
 * committed it caches that element's real version id. As an id event listener it rewrites its ids
 * when the project reports renumbering or a commit, then tells the optional handler. finalize
 * removes it from the listener list.
 */
package com.obbebex.ite.model.common.api.service;

import com.obbebex.ite.common.util.NullSafeHelper;
import com.obbebex.ite.model.common.api.versioning.Version;

public class VersionIdReferenceImpl<T extends Version> implements
		VersionIdReference<T>, IdEventListener {

	// id of project
	private final long projectId;
	// element type
	private final Class<T> objectClass;
	// handler to notify client about reference change
	private final ReferenceChangeHandler<T> handler;
	// the service lookup
	private final ServiceLookup serviceLookup;

	// current element id
	private Long elementId;
	// current version id
	private Long versionId;

	/**
	 * Class and lookup must not be null, but the handler may be, and every notification checks for
	 * that.
	 */
	protected VersionIdReferenceImpl(long projectId, Class<T> objectClass,
			ReferenceChangeHandler<T> handler, ServiceLookup serviceLookup) {
		super();
		if (objectClass == null)
			throw new NullPointerException();
		if (serviceLookup == null)
			throw new NullPointerException();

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
	public T getReference() {
		if (elementId == null)
			return null;

		VersionIdService<T> service = getIdService();
		T reference = service.getVersion(projectId, elementId, versionId);

		// Caches the version id only for positive, committed elements; for example elementId 42
		// with no pending changes stores the service's version id, while elementId -5 is never
		// cached.
		if (versionId == null && elementId > 0 && reference != null
				&& !reference.hasUncommitedChanges()) {
			versionId = service.getVersionId(reference);
		}

		return reference;
	}

	private VersionIdService<T> getIdService() {
		IdServiceRegister register = serviceLookup
				.getSafeService(IdServiceRegister.class);
		return register.getVersionIdService(objectClass);
	}

	@Override
	public Long getVersionId() {
		// Resolving here can still leave versionId null, for example while the element has
		// uncommitted changes.
		if (versionId == null)
			getReference();
		return versionId;
	}

	@Override
	public void setIds(long elementId, Long versionId) {
		// Changing ids directly does not notify the handler.
		this.elementId = Long.valueOf(elementId);
		this.versionId = versionId;
	}

	@Override
	public void setReference(T reference) {
		if (reference == null) {
			elementId = null;
			versionId = null;
		} else {
			VersionIdService<T> idService = getIdService();
			elementId = idService.getElementId(reference);
			// A working copy with pending changes keeps a null version id, so later lookups pass
			// null again rather than a version id.
			if (reference.hasUncommitedChanges())
				versionId = null;
			else
				versionId = idService.getVersionId(reference);
		}
	}

	@Override
	public void handleEvent(IdEvent event) {
		// The two checks are independent, so an event that is both kinds is handled twice, change
		// first.
		if (event instanceof IdChangeEvent) {
			IdChangeEvent changeEvent = (IdChangeEvent) event;
			handle(changeEvent);
		}
		if (event instanceof IdNotificationEvent) {
			IdNotificationEvent notificationEvent = (IdNotificationEvent) event;
			handle(notificationEvent);
		}
	}

	private void handle(IdNotificationEvent notificationEvent) {
		// to update version id on working copy after commit
		if ((versionId== null || versionId < 0)
				&& NullSafeHelper.equals(
					Long.valueOf(notificationEvent.getElementId()), elementId)) {
			versionId = notificationEvent.getVersionId();
			if (handler != null)
				handler.handleReferenceChange(this, null);
		}
	}

	private void handle(IdChangeEvent changeEvent) {
		// On renumbering, for example old id -3 and new id 17, the element id becomes 17, the
		// version id is kept, and the handler receives -3.
		if (NullSafeHelper.equals(
				Long.valueOf(changeEvent.getOldElementId()), elementId)) {
			elementId = changeEvent.getNewElementId();
			if (handler != null)
				handler.handleReferenceChange(this, changeEvent
						.getOldElementId());
		}
	}

	@Override
	protected void finalize() throws Throwable {
		// Deregistration uses the stored project id, since the project object itself is not kept.
		IdEventService service = serviceLookup
				.getSafeService(IdEventService.class);
		service.removeIdEventListener(projectId, this);
		super.finalize();
	}

	@Override
	public boolean hasUncommitedChanges() {
		if (elementId == null)
			return false;
		// Negative element ids count as uncommitted without any service lookup.
		if (elementId < 0)
			return true;
		// latest version is working copy
		T reference = getReference();
		return reference != null && reference.hasUncommitedChanges();
	}

}
