package com.obbebex.event.util;

import com.obbebex.event.api.Event;
import com.obbebex.event.api.EventFilter;
import com.obbebex.event.api.EventType;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

/**
 * Builds an event filter from conditions; a filter without conditions accepts every event.
 */
public class EventFilterBuilder {

	private Set<EventType> types;

	/**
	 * Accept only events of one of the given types.
	 */
	public EventFilterBuilder types(final EventType... eventTypes) {
		this.types = new HashSet<EventType>(Arrays.asList(eventTypes));
		return this;
	}

	public EventFilter build() {
		final Set<EventType> acceptedTypes = types;
		return new EventFilter() {
			@Override
			public boolean accept(final Event event) {
				return acceptedTypes == null || acceptedTypes.contains(event.getType());
			}
		};
	}
}
