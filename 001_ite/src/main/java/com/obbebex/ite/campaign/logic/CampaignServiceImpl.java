package com.obbebex.ite.campaign.logic;

import com.obbebex.ite.campaign.api.CampaignService;
import com.obbebex.ite.campaign.server.api.CampaignController;
import com.obbebex.ite.campaign.server.api.CampaignTransferable;
import com.obbebex.ite.execution.logic.StoredElementService;

/**
 * The campaign service, a Declarative Services component: the test campaigns the project's server
 * holds, which the preload reads into the client cache.
 */
public class CampaignServiceImpl extends StoredElementService implements CampaignService {

	public CampaignServiceImpl() {
		addPreloadedKind(CampaignTransferable.class, CampaignController.class, "Campaign", CampaignTransferable.class);
		registerProjectExtension();
	}

	@Override
	public String getName() {
		return "ite.campaign.model";
	}
}
