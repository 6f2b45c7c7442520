package com.obbebex.event.api;

/**
 * An event: what happened (the type), to whom (the source) and an optional payload.
 */
public interface Event {

	/**
	 * @return the type of this event, never null
	 */
	EventType getType();

	/**
	 * @return the object the event is about, never null
	 */
	Object getSource();

	/**
	 * Returns the payload as the given class.
	 * 
	 * @param dataClass the class the payload is expected to have
	 * @return the payload, or null if the event carries none
	 * @throws ClassCastException if the payload is not of the given class
	 */
	<T> T getData(Class<T> dataClass);
}
