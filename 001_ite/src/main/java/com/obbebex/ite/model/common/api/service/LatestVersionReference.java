package com.obbebex.ite.model.common.api.service;

import com.obbebex.ite.model.common.api.versioning.Version;

/**
 * This reference holds an elementId and gives access to latest version.
 *
 */
public interface LatestVersionReference<T extends Version> {

	Long getElementId();
	
	void setId(final long elementId);
	
	T getLatestVersion();
	
	/**
	 * Negative element ids count as unversioned, as LatestVersionReferenceImpl checks.
	 */
	boolean isUnversioned();
	
	void setReference(final T reference);
}
