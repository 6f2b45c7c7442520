package com.obbebex.event.impl;

import com.obbebex.event.api.Event;
import com.obbebex.event.api.EventFilter;
import com.obbebex.event.api.EventListener;
import com.obbebex.event.api.EventService;
import com.obbebex.ite.common.util.ParameterCheck;
import com.obbebex.ite.logging.util.LogHelper;

import java.lang.ref.WeakReference;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Event service that keeps its listeners weakly. Events of a SYNC type are delivered on the
 * firing thread, all others one after another on a single daemon thread. An event that a filter
 * added through addFilter accepts is dropped when it is fired.
 */
public class EventServiceImpl implements EventService {

	private static final class Registration {
		private final WeakReference<EventListener> listener;
		private final EventFilter filter;

		Registration(final EventListener listener, final EventFilter filter) {
			this.listener = new WeakReference<EventListener>(listener);
			this.filter = filter;
		}
	}

	private final List<Registration> registrations = new CopyOnWriteArrayList<Registration>();

	private final List<EventFilter> blockingFilters = new CopyOnWriteArrayList<EventFilter>();

	private final ExecutorService executor = Executors.newSingleThreadExecutor(runnable -> {
		final Thread thread = new Thread(runnable, "EventService");
		thread.setDaemon(true);
		return thread;
	});

	@Override
	public void addWeakListener(final EventListener listener, final EventFilter filter) {
		registrations.add(new Registration(listener, filter));
	}

	@Override
	public void addFilter(final EventFilter filter) {
		blockingFilters.add(filter);
	}

	@Override
	public void removeFilter(final EventFilter filter) {
		blockingFilters.remove(filter);
	}

	@Override
	public void fireEvent(final Event event) {
		ParameterCheck.checkNull(event, "event");
		for (final EventFilter filter : blockingFilters) {
			if (filter.accept(event)) {
				return;
			}
		}
		if (event.getType().isSync()) {
			deliver(event);
		} else {
			executor.execute(() -> deliver(event));
		}
	}

	/**
	 * Hands the event to every listener whose filter accepts it. A failing listener is logged and
	 * does not keep the others from the event; collected listeners are dropped.
	 */
	private void deliver(final Event event) {
		for (final Registration registration : registrations) {
			final EventListener listener = registration.listener.get();
			if (listener == null) {
				registrations.remove(registration);
			} else if (registration.filter.accept(event)) {
				try {
					listener.handleEvent(event);
				} catch (RuntimeException ex) {
					LogHelper.getLogger().error("Handling error for event: " + event + ", listener: " + listener, ex);
				}
			}
		}
	}
}
