package com.obbebex.ite.model.common.api.event;

import java.util.HashSet;
import java.util.Set;

/**
 * Base listener for iTE events that keeps track of the sources it is
 * registered at and can suppress event handling.
 */
public abstract class IteEventListenerStub implements IteEventListener {

	/**
	 * Sources this listener was added to through this class, kept so removeFromAllEventSources can
	 * detach from each one; adding the same source twice keeps a single entry.
	 */
	private final Set<IteEventSource> registeredSources = new HashSet<IteEventSource>();
	private boolean areEventsEnabled = true;

	/**
	 * Adds the receiver to the source.
	 * 
	 * @param eventSource
	 */
	public synchronized void addToEventSource(
			final IteEventSource eventSource) {
		if (eventSource == null) {
			throw new IllegalArgumentException("IteEventSource is null.");
		}
		
		// Registers with the source before recording it, so if addEventListener throws, the set
		// stays unchanged.
		eventSource.addEventListener(this);
		registeredSources.add(eventSource);
	}
	
	/**
	 * Remove the receiver as an event listener from the source.
	 * 
	 * @param eventSource
	 */
	public synchronized void removeFromEventSource(
			final IteEventSource eventSource) {
		if (eventSource == null) {
			throw new IllegalArgumentException("IteEventSource is null.");
		}
		
		eventSource.removeEventListener(this);
		registeredSources.remove(eventSource);
	}
	
	/**
	 * Remove the receiver as an event listener from all sources.
	 */
	public synchronized void removeFromAllEventSources() {
		for (final IteEventSource source : registeredSources) {
			source.removeEventListener(this);
		}
		
		registeredSources.clear();
	}

	@Override
	public final void handleEvent(final IteEvent event) {
		// While disabled, events are dropped, not queued. The flag is read here without the lock.
		if (areEventsEnabled) {
		handleFilteredEvent(event);
		}
	}

	/**
	 * Receives only the events that arrive while events are enabled.
	 */
	public abstract void handleFilteredEvent(IteEvent event);
	
	public void enableEvents() {
		areEventsEnabled = true;
	}
	
	public void disableEvents() {
		areEventsEnabled = false;
	}
}
