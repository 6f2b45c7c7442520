package com.obbebex.event.util;

import com.obbebex.event.api.EventType;

import java.util.Arrays;
import java.util.EnumSet;
import java.util.Set;

/**
 * Creates event types from a name and flags.
 */
public class EventTypeFactory {

	private EventTypeFactory() {
	}

	/**
	 * Creates a type whose events need a source. A type with {@link EventType.Flag#DATA} accepts
	 * any payload, one without accepts none.
	 */
	public static EventType createType(final String name, final EventType.Flag... flags) {
		final Set<EventType.Flag> flagSet = EnumSet.noneOf(EventType.Flag.class);
		flagSet.addAll(Arrays.asList(flags));
		return new EventTypeImpl(name, flagSet);
	}

	private static final class EventTypeImpl implements EventType {
		private final String name;
		private final Set<Flag> flags;

		EventTypeImpl(final String name, final Set<Flag> flags) {
			this.name = name;
			this.flags = flags;
		}

		@Override
		public String getName() {
			return name;
		}

		@Override
		public boolean hasData() {
			return flags.contains(Flag.DATA);
		}

		@Override
		public boolean isSync() {
			return flags.contains(Flag.SYNC);
		}

		@Override
		public boolean isValidSource(final Object source) {
			return source != null;
		}

		@Override
		public boolean isValidData(final Object data) {
			return hasData() || data == null;
		}

		@Override
		public String toString() {
			return name;
		}
	}
}
