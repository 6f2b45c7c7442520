package com.obbebex.ite.model.common.api.event;

import com.obbebex.ite.model.common.api.versioning.Version;
import com.obbebex.ite.model.common.api.versioning.VersionMetaData;

/**
 * {@link IteEvent} that signals a new version of a {@link Version}.
 */
public interface NewVersionEvent extends IteEvent {

	/**
	 * Narrowed so handlers get the firing Version without a cast.
	 */
	@Override
	Version getSource();

	VersionMetaData getNewVersionData();

}
