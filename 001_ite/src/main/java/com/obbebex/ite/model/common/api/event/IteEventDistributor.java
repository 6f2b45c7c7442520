package com.obbebex.ite.model.common.api.event;

/**
 * Interface for fire iTE events.
 */
public interface IteEventDistributor  extends IteEventSource {

	/**
	 * Fires the event.
	 * 
	 * @param event
	 *            the event
	 */
	void fireEvent(final IteEvent event);
}
