package com.obbebex.ite.model.event.util;

import com.obbebex.ite.model.common.api.event.IteEvent;
import com.obbebex.ite.model.common.api.event.IteEventListener;
import com.obbebex.ite.model.common.api.event.IteEventSource;

/**
 * Base of the services that are an {@link IteEventSource} of their elements' events: the
 * listeners, the switch and the events go through the service's own {@link EventSourceSupport}.
 */
public abstract class AbstractEventSource implements IteEventSource {

	private final EventSourceSupport eventSupport = new EventSourceSupport();

	/**
	 * @return the event support the events of this source go through.
	 */
	protected EventSourceSupport getEventSupport() {
		return eventSupport;
	}

	/**
	 * Tells the listeners of this source.
	 */
	public void fireEvent(IteEvent event) {
		eventSupport.fireEvent(event);
	}

	@Override
	public void addEventListener(IteEventListener eventListener) {
		eventSupport.addEventListener(eventListener);
	}

	@Override
	public void removeEventListener(IteEventListener eventListener) {
		eventSupport.removeEventListener(eventListener);
	}

	@Override
	public boolean areEventsEnabled() {
		return eventSupport.areEventsEnabled();
	}

	@Override
	public void disableEvents() {
		eventSupport.disableEvents();
	}

	@Override
	public void enableEvents() {
		eventSupport.enableEvents();
	}
}
