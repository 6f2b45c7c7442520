/*
 * Builds a latest-version reference for a project and an element class, and subscribes it to that
 * project's id events so that id changes reach it.
 */
package com.obbebex.ite.model.common.api.service;

import com.obbebex.ite.model.common.api.versioning.Version;
import com.obbebex.ite.model.project.api.Project;

public class LatestVersionReferenceFactory {

	private LatestVersionReferenceFactory() {
	
	}
	
	public static <T extends Version> LatestVersionReference<T> createLatestVersionReference(final ServiceLookup serviceLookup,
			final Project project, final Class<T> objectClass, final LatestVersionReferenceHandler<T> handler) {
		final IdServiceRegister register = serviceLookup.getSafeService(IdServiceRegister.class);
		// The project's numeric id comes from the id service registered for Project;
		// getSafeService throws if the IdServiceRegister itself is missing.
		final IdService<Project> idService = register.getIdService(Project.class);
		final Long projectId = idService.getId(project);
		
		final LatestVersionReferenceImpl<T> idReference = new LatestVersionReferenceImpl<>(projectId, objectClass, handler, serviceLookup);
		
		final IdEventService service = serviceLookup.getSafeService(IdEventService.class);
		// Subscribes using the project object; the reference later unsubscribes itself by project
		// id in finalize.
		service.addIdEventListener(project, idReference);
		
		return idReference;
		
	}
}
