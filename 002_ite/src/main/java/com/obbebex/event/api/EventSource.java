package com.obbebex.event.api;

/**
 * Something events can be fired at.
 */
public interface EventSource {

	void fireEvent(Event event);
}
