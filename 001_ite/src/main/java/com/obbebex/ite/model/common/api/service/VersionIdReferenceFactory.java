/*
 * Builds version id references to versioned elements of a project. Both factory methods look up
 * the IdServiceRegister through the service lookup and turn the project into its numeric id with
 * the Project id service before building the implementation. Only the tracking variant registers
 * the new reference as an id event listener on the project, so it can follow element renumbering
 * and commit notifications. The final variant fixes its ids when it is created and registers
 * nothing.
 */
package com.obbebex.ite.model.common.api.service;

import com.obbebex.ite.model.common.api.versioning.Version;
import com.obbebex.ite.model.project.api.Project;

public class VersionIdReferenceFactory {

	/**
	 * Only the static factory methods are meant to be used, so instances are not created.
	 */
	private VersionIdReferenceFactory() {
		super();
	}
	
	
	public static <T extends Version> VersionIdReference<T> createVersionIdReference(ServiceLookup serviceLookup,
			Project project, Class<T> objectClass, ReferenceChangeHandler<T> handler) {

		IdServiceRegister register = serviceLookup.getSafeService(IdServiceRegister.class);
		IdService<Project> idService = register.getIdService(Project.class);
		Long projectId = idService.getId(project);

		VersionIdReferenceImpl<T> idReference = new VersionIdReferenceImpl<T>(
				projectId, objectClass, handler, serviceLookup);
		
		IdEventService service = serviceLookup.getSafeService(IdEventService.class);
		// Without this registration handleEvent is never called, and the reference keeps stale ids
		// after commits.
		service.addIdEventListener(project, idReference);

		return idReference;
	}
	
	public static <T extends Version> FinalVersionIdReference<T> createFinalVersionIdReference(ServiceLookup serviceLookup,
			Project project, Class<T> objectClass, long elementId, Long versionId) {
		
		
		IdServiceRegister register = serviceLookup.getSafeService(IdServiceRegister.class);
		IdService<Project> idService = register.getIdService(Project.class);
		Long projectId = idService.getId(project);
		
		return new FinalVersionIdReferenceImpl<T>(projectId, objectClass, serviceLookup, elementId, versionId);
	}
	
}
