package com.obbebex.ite.model.common.api.service;

import com.obbebex.ite.model.common.api.versioning.Version;

/**
 * This reference holds an elementId and gives access to elements.
 *
 */
public interface VersionIdReference<T extends Version> {

	Long getElementId();
	
	Long getVersionId();
	
	/**
	 * elementId is required as a primitive while versionId is boxed and may be null.
	 */
	void setIds(final long elementId, final Long versionId);
	
	T getReference();
	
	void setReference(final T reference);
	
	boolean hasUncommitedChanges();
}
