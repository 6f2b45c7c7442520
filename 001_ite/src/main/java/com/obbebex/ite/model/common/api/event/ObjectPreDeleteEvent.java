package com.obbebex.ite.model.common.api.event;

/**
 * {@link IteEvent} that signals that an object is about to be deleted.
 */
public interface ObjectPreDeleteEvent extends IteEvent {

	/**
	 * Returns the object that will be deleted.
	 * 
	 * @return the object that will be deleted
	 */
	Object getObjectToBeDeleted();
}
