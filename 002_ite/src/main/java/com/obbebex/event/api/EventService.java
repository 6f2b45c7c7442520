package com.obbebex.event.api;

/**
 * The central event service: sources fire their events here and listeners receive those that
 * match their filter. Events of a {@link EventType.Flag#SYNC} type reach the listeners before
 * fireEvent returns; all others are delivered in firing order on the service's own thread.
 */
public interface EventService extends EventSource {

	/**
	 * Registers a listener for the events its filter accepts. The service holds the listener
	 * weakly: once nobody else refers to it, it receives no more events.
	 */
	void addWeakListener(EventListener listener, EventFilter filter);

	/**
	 * Adds a filter that blocks every fired event it accepts, for all listeners, until it is
	 * removed. Each add needs its own remove.
	 */
	void addFilter(EventFilter filter);

	/**
	 * Removes one earlier addFilter of the given filter.
	 */
	void removeFilter(EventFilter filter);
}
