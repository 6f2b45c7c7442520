package com.obbebex.event.api;

/**
 * Decides whether an event matches.
 */
public interface EventFilter {

	/**
	 * @return true if the event matches this filter
	 */
	boolean accept(Event event);
}
