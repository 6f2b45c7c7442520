/*
 * Stand-in for the ITE server: the server controller of the stand-in server.
 */
package com.obbebex.ite.embedded.server;

import com.obbebex.ite.project.server.api.ServerController;

import java.util.Date;

/**
 * Reports the version number the settings name and the time of this machine.
 */
final class ServerControllerImpl implements ServerController {

	private final String versionNumber;

	ServerControllerImpl(String versionNumber) {
		this.versionNumber = versionNumber;
	}

	@Override
	public String getServerVersionNumber() {
		return versionNumber;
	}

	@Override
	public Date getServerDateTime() {
		return new Date();
	}
}
