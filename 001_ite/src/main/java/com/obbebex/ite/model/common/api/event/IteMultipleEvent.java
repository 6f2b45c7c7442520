package com.obbebex.ite.model.common.api.event;

import java.util.List;

/**
 * This {@link IteEvent} can hold any other {@link IteEvent}.
 */
public interface IteMultipleEvent extends IteEvent {

	/**
	 * Returns the hold events.
	 * @return the events
	 */
	List<IteEvent> getEvents();
}
