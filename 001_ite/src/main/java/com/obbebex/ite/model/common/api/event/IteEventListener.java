package com.obbebex.ite.model.common.api.event;

/**
 * Listener for iTE events.
 */
public interface IteEventListener {

	/**
	 * Handles the event.
	 * 
	 * @param event
	 *            the event
	 */
	void handleEvent(final IteEvent event);
}
