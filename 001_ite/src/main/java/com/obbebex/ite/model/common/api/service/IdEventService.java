/*
 * Per-project registration of id event listeners, either by project object or by project id, plus
 * firing of id events. Besides firing a prebuilt event, it offers helpers that announce an
 * element's initial version and its new versions, given the element class and the ids.
 */
package com.obbebex.ite.model.common.api.service;

import com.obbebex.ite.model.project.api.Project;

public interface IdEventService {

	/**
	 * LatestVersionReferenceFactory adds listeners by project object, while
	 * LatestVersionReferenceImpl removes itself by project id, so both forms must address the same
	 * listener set.
	 */
	public void addIdEventListener(final Project project, final IdEventListener listener);
	
	public void removeIdEventListener(final Project project, final IdEventListener listener);
	
	public void addIdEventListener(final long projectId, final IdEventListener listener);
	
	public void removeIdEventListener(final long projectId, final IdEventListener listener);
	
	public void fireIdEvent(final Project project, final IdEvent event);
	
	public void fireInitialVersionEvents(final long projectId, final Class<?> objectClass, final long initialVersionId, final long intialProjectId, final long elementId);
	
	public void fireInitialVersionEvents(final Project project, final Class<?> objectClass, final long initialVersionId, final long intialProjectId, final long elementId);
	
	public void fireNewVersionEvent(final long projectId, final Class<?> objectClass, final long versionId, final long elementId);
	
	public void fireNewVersionEvent(final Project project, final Class<?> objectClass, final long versionId, final long elementId);
}
