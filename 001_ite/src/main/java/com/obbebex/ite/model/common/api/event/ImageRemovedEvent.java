package com.obbebex.ite.model.common.api.event;

/**
 * Event that is used to signal that an image was removed.
 */
public interface ImageRemovedEvent extends IteEvent {

	/**
	 * Returns the name of the removed image. The getter is send by the one who
	 * send this event.
	 * 
	 * @return the name of the removed image.
	 */
	String getRemovedImageName();
}
