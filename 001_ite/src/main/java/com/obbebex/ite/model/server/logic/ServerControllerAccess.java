package com.obbebex.ite.model.server.logic;

import com.obbebex.ite.model.project.api.ControllerAccess;

/**
 * Defines the controller access interface of the server.
 */
public interface ServerControllerAccess extends ControllerAccess {

	/* (non-Javadoc)
	 * @see com.obbebex.ite.model.project.api.ControllerAccess#getController(java.lang.Class)
	 */
	@Override
	public <T> T getController(Class<T> controllerClass);
	
	/* (non-Javadoc)
	 * @see com.obbebex.ite.model.project.api.ControllerAccess#getSafeController(java.lang.Class)
	 */
	@Override
	public <T> T getSafeController(Class<T> controllerClass);
	
}
