package com.obbebex.ite.campaign.api;

import com.obbebex.ite.model.common.api.async.AsyncService;

/**
 * The service that manages the test campaigns of a project. Its async managers are preloaded
 * with the project, and it fires the model events of its campaigns to its listeners.
 */
public interface CampaignService extends AsyncService {

}
