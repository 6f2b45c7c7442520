/*
 * Stand-in for the ITE server: the service the client logs in to a server through.
 */
package com.obbebex.ite.embedded.server;

import com.obbebex.ite.model.server.logic.ConnectionLogic;
import com.obbebex.ite.model.server.logic.RestConnectionService;

/**
 * Hands out connection logics for logins to the stand-in server; every application id is served
 * by the same stand-in server.
 */
final class RestConnectionServiceImpl implements RestConnectionService {

	private final ServerSettings settings;

	RestConnectionServiceImpl(ServerSettings settings) {
		this.settings = settings;
	}

	@Override
	public ConnectionLogic createConnectionLogic(String applicationId) {
		return new ConnectionLogicImpl(settings);
	}
}
