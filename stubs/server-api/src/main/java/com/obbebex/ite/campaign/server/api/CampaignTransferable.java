/*
 * Stand-in for the ITE server's API: the transferable of a version of a campaign.
 */
package com.obbebex.ite.campaign.server.api;

import com.obbebex.ite.versioning.server.api.ElementTransferable;
import com.obbebex.ite.versioning.server.api.VersionMetaData;

/**
 * One version of a campaign.
 */
public final class CampaignTransferable extends ElementTransferable<String> {

	private static final long serialVersionUID = 1L;

	public CampaignTransferable(long id, VersionMetaData versionMetaData, String content) {
		super(id, versionMetaData, content);
	}
}
