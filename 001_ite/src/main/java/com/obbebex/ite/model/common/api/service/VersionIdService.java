/*
 * Maps versioned objects of one type to their version, element and project ids, and resolves ids
 * back to objects.
 */
package com.obbebex.ite.model.common.api.service;

import com.obbebex.ite.model.common.api.versioning.Version;

public interface VersionIdService<T extends Version> {

	public Long getVersionId(T version);

	public Long getElementId(T version);

	public Long getProjectId(T version);

	public T getLatestVersion(Long projectId, Long elementId);

	public T getVersion(Long projectId, Long elementId, Long versionId);

}
