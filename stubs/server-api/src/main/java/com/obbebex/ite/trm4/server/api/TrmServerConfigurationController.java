/*
 * Stand-in for the ITE server's API: the controller of the TRM server configurations.
 */
package com.obbebex.ite.trm4.server.api;

import com.obbebex.ite.versioning.server.api.ElementController;

/**
 * Keeps the versions of the TRM server configurations of the projects; the content of a version is
 * the name of the configuration.
 */
public interface TrmServerConfigurationController extends
		ElementController<TrmServerConfigurationTransferable, String> {
}
