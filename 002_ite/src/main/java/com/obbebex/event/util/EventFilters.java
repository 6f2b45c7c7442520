/*
 * Holds one shared filter that accepts every event; the class has no instances.
 */
package com.obbebex.event.util;

import com.obbebex.event.api.Event;
import com.obbebex.event.api.EventFilter;

/**
 * Shared event filters.
 */
public class EventFilters {

	/**
	 * Accepts every event.
	 */
	public static final EventFilter ALL_EVENTS = new EventFilter() {
		@Override
		public boolean accept(final Event event) {
			// Passed to addFilter, this would drop every fired event.
			return true;
		}
	};

	private EventFilters() {
	}
}
