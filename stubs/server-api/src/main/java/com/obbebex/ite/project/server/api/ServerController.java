/*
 * Stand-in for the ITE server's API: the server controller of the project server API.
 */
package com.obbebex.ite.project.server.api;

import java.util.Date;

/**
 * General information about the server the client is connected to.
 */
public interface ServerController {

	/**
	 * @return the version number of the server, which the client checks against the server
	 *         version it expects.
	 */
	String getServerVersionNumber();

	/**
	 * @return the current date and time of the server.
	 */
	Date getServerDateTime();
}
