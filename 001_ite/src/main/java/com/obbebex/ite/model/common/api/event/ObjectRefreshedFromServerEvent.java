package com.obbebex.ite.model.common.api.event;

/**
 * {@link IteEvent} that signals that an object was refreshed from server.
 */
public interface ObjectRefreshedFromServerEvent extends IteEvent {

	/**
	 * Returns the refreshed object.
	 * 
	 * @return the object
	 */
	Object getRefreshedObject();
	
}
