package com.obbebex.event.api;

/**
 * The type of an event. A type tells whether its events carry a payload, whether they are
 * delivered on the firing thread, and which sources and payloads its events accept.
 */
public interface EventType {

	/**
	 * Properties of an event type.
	 */
	public enum Flag {
		/** Events of the type are delivered to the listeners before fireEvent returns. */
		SYNC,
		/** Events of the type carry a payload. */
		DATA
	}

	String getName();

	/**
	 * @return true if events of this type carry a payload
	 */
	boolean hasData();

	/**
	 * @return true if events of this type are delivered on the firing thread
	 */
	boolean isSync();

	/**
	 * @return true if an event of this type may have the given source
	 */
	boolean isValidSource(Object source);

	/**
	 * @return true if an event of this type may carry the given payload (null for none)
	 */
	boolean isValidData(Object data);
}
