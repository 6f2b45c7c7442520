package com.obbebex.ite.model.common.api.event;

/**
 * {@link IteEvent} that signals that an object was deleted.
 */
public interface ObjectDeletedEvent extends IteEvent {

	/**
	 * Returns the deleted object.
	 * 
	 * @return the object
	 */
	Object getDeletedObject();
}
