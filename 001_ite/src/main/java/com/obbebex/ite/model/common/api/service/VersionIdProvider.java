/*
 * Exposes a project id, an element id and a version id; the version id is boxed and may be null.
 */
package com.obbebex.ite.model.common.api.service;

public interface VersionIdProvider {
	
	long getProjectId();
	
	long getElementId();
	
	Long getVersionId();
}
