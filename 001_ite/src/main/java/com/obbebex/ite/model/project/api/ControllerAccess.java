package com.obbebex.ite.model.project.api;

import com.obbebex.ite.model.common.api.exception.IteException;

/**
 * Retrieves controllers by class; getController may throw IteException, while getSafeController
 * declares no checked exception.
 */
public interface ControllerAccess {

	<T> T getController(final Class<T> controllerClass) throws IteException;
	
	<T> T getSafeController(final Class<T> controllerClass);
	
}
