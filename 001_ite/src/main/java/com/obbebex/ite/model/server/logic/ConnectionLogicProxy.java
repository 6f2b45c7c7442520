/*
 * Adapts a ConnectionLogic to the ControllerAccess interface for one fixed Project. Both
 * controller lookups forward the requested class together with the stored project, so callers
 * never pass the project themselves.
 */
package com.obbebex.ite.model.server.logic;

import com.obbebex.ite.model.common.api.exception.IteException;
import com.obbebex.ite.model.project.api.ControllerAccess;
import com.obbebex.ite.model.project.api.Project;

public class ConnectionLogicProxy implements ControllerAccess {
	
	private final Project project;
	private final ConnectionLogic connectionLogic;
	
	public ConnectionLogicProxy(Project project, ConnectionLogic connectionLogic) {
		this.project = project;
		this.connectionLogic = connectionLogic;
	}
	
	@Override
	public <T> T getController(Class<T> controllerClass) throws IteException {
		return connectionLogic.getController(project, controllerClass);
	}
	
	/**
	 * Unlike getController, this variant declares no IteException; how a failed lookup surfaces is
	 * decided by ConnectionLogic.getSafeController.
	 */
	@Override
	public <T> T getSafeController(Class<T> controllerClass) {
		return connectionLogic.getSafeController(project, controllerClass);
	}

}
