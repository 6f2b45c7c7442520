package com.obbebex.ite.model.common.api.event;

import com.obbebex.ite.model.common.api.document.VersioningState;
import com.obbebex.ite.model.common.api.versioning.Version;

/**
 * {@link IteEvent} that signals a change in a version.
 */
public interface VersioningStateChangeEvent extends IteEvent {

	/**
	 * Returns the changed version.
	 * 
	 * @return the version
	 */
	Version getSource();

	/**
	 * Returns the new versioning state.
	 * 
	 * @return the versioning state
	 */
	VersioningState getNewVersioningState();

}
