/*
 * Stand-in for the ITE server: starts the embedded server bundle.
 */
package com.obbebex.ite.embedded.server;

import com.obbebex.ite.model.project.api.LocalControllerAccess;
import com.obbebex.ite.model.server.logic.RestConnectionService;

import org.osgi.framework.BundleActivator;
import org.osgi.framework.BundleContext;

/**
 * Registers the embedded server of local projects (LocalControllerAccess) and the login to the
 * stand-in server (RestConnectionService), both set up by the packaged settings file.
 */
public class Activator implements BundleActivator {

	@Override
	public void start(BundleContext context) throws Exception {
		ServerSettings settings = ServerSettings.load();
		context.registerService(LocalControllerAccess.class.getName(), new LocalControllerAccessImpl(settings), null);
		context.registerService(RestConnectionService.class.getName(), new RestConnectionServiceImpl(settings), null);
	}

	/**
	 * The framework unregisters the services when the bundle stops; the stores are written after
	 * each change, so nothing is left to do.
	 */
	@Override
	public void stop(BundleContext context) throws Exception {
	}
}
