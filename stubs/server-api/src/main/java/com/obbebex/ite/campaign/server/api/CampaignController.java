/*
 * Stand-in for the ITE server's API: the controller of the campaigns.
 */
package com.obbebex.ite.campaign.server.api;

import com.obbebex.ite.versioning.server.api.ElementController;

/**
 * Keeps the versions of the test campaigns of the projects; the content of a version is the name
 * of the campaign.
 */
public interface CampaignController extends ElementController<CampaignTransferable, String> {
}
