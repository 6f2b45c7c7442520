/*
 * Project-scoped counterpart of ControllerAccess: looks up controllers by class for a given
 * project, or returns that project's ControllerAccess.
 */
package com.obbebex.ite.model.project.api;

import com.obbebex.ite.model.common.api.exception.IteException;

public interface ProjectControllerAccess {
	
	<T> T getController(Project project, final Class<T> controllerClass) throws IteException;
	
	<T> T getSafeController(Project project, final Class<T> controllerClass);
	
	ControllerAccess getControllerAccess(Project project);
	
}
