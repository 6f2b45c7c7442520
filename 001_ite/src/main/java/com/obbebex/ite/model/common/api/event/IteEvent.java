package com.obbebex.ite.model.common.api.event;

/**
 * Base interface for iTE events.
 */
public interface IteEvent {

	/**
	 * This is the guaranteed getter. It tells you, who fired this {@link IteEvent}. Nothing
	 * else.
	 */
	Object getSource();
}
