package com.obbebex.event.api;

/**
 * Receives the events of an event service that pass the filter it was registered with.
 */
public interface EventListener {

	void handleEvent(Event event);
}
