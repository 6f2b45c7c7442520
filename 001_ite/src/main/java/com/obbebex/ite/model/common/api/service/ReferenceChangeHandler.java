/*
 * Callback that receives a version id reference together with its earlier project id.
 */
package com.obbebex.ite.model.common.api.service;

import com.obbebex.ite.model.common.api.versioning.Version;

public interface ReferenceChangeHandler<T extends Version> {

	void handleReferenceChange(final VersionIdReference<T> reference, final Long oldProjectId);
	
}
