package com.obbebex.event.util;

import com.obbebex.event.api.Event;
import com.obbebex.event.api.EventType;

/**
 * Creates events after checking source and payload against the event type.
 */
public class EventFactory {

	private EventFactory() {
	}

	/**
	 * Creates an event without payload.
	 * 
	 * @throws IllegalArgumentException if the type rejects the source or a missing payload
	 */
	public static Event createEvent(final Object source, final EventType type) {
		return createEvent(source, type, null);
	}

	/**
	 * Creates an event with the given payload.
	 * 
	 * @throws IllegalArgumentException if the type rejects the source or the payload
	 */
	public static Event createEvent(final Object source, final EventType type, final Object data) {
		if (!type.isValidSource(source)) {
			throw new IllegalArgumentException("Invalid source for event type " + type + ": " + source);
		}
		if (!type.isValidData(data)) {
			throw new IllegalArgumentException("Invalid data for event type " + type + ": " + data);
		}
		return new EventImpl(source, type, data);
	}

	private static final class EventImpl implements Event {
		private final Object source;
		private final EventType type;
		private final Object data;

		EventImpl(final Object source, final EventType type, final Object data) {
			this.source = source;
			this.type = type;
			this.data = data;
		}

		@Override
		public EventType getType() {
			return type;
		}

		@Override
		public Object getSource() {
			return source;
		}

		@Override
		public <T> T getData(final Class<T> dataClass) {
			return dataClass.cast(data);
		}

		@Override
		public String toString() {
			return type + " [source=" + source + ", data=" + data + "]";
		}
	}
}
