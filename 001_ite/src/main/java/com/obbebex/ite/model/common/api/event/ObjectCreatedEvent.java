package com.obbebex.ite.model.common.api.event;

/**
 * {@link IteEvent} for the creation of an element.
 */
public interface ObjectCreatedEvent extends IteEvent {

	/**
	 * Returns the created object.
	 * 
	 * @return the created object
	 */
	Object getCreatedObject();
}
