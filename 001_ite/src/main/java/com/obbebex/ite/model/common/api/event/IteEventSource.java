package com.obbebex.ite.model.common.api.event;

/**
 * Interface for event listener registration.
 */
public interface IteEventSource {
	
	/**
	 * Adds an {@link IteEventListener}.
	 * @param iteEventListener
	 */
	void addEventListener(IteEventListener iteEventListener);
	
	/**
	 * Removes an {@link IteEventListener}.
	 * @param iteEventListener
	 */
	void removeEventListener(IteEventListener iteEventListener);
	
	/**
	 * Enables fire events.
	 */
	void enableEvents();
	
	/**
	 * Disables fire events.
	 */
	void disableEvents();
	
	/**
	 * Checks, if the event delivery is enabled.
	 * 
	 * @return <code>true</code> if events are enabled. 
	 */
	boolean areEventsEnabled();
}
