/*
 * Callback invoked after a latest-version reference has switched to a new element id, passing the
 * previous id.
 */
package com.obbebex.ite.model.common.api.service;

import com.obbebex.ite.model.common.api.versioning.Version;

public interface LatestVersionReferenceHandler<T extends Version> {

	public void handleIdChange(final LatestVersionReference<T> idReference, final Long oldId);
	
}
