package com.obbebex.event.impl;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.obbebex.event.api.Event;
import com.obbebex.event.api.EventListener;
import com.obbebex.event.api.EventService;
import com.obbebex.event.api.EventType;
import com.obbebex.event.util.EventFactory;
import com.obbebex.event.util.EventFilterBuilder;
import com.obbebex.event.util.EventFilters;
import com.obbebex.event.util.EventTypeFactory;

import java.lang.ref.Reference;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;

/**
 * Rules the importers and the reference managers rest on: delivery by listener filter, SYNC
 * events on the firing thread, the service-wide ALL_EVENTS filter and the type checks.
 */
public class EventServiceImplTest {

	private static final EventType ID_CHANGE = EventTypeFactory.createType("id_change", EventType.Flag.SYNC,
			EventType.Flag.DATA);
	private static final EventType DELETED = EventTypeFactory.createType("deleted", EventType.Flag.SYNC);
	private static final EventType STRUCTURE = EventTypeFactory.createType("structure");

	@Test
	void deliversMatchingEventsUntilAllEventsAreFiltered() throws Exception {
		EventService service = new EventServiceImpl();
		List<Event> idEvents = new CopyOnWriteArrayList<>();
		EventListener idListener = idEvents::add;
		CountDownLatch structureDelivered = new CountDownLatch(1);
		Thread[] structureThread = new Thread[1];
		EventListener structureListener = event -> {
			structureThread[0] = Thread.currentThread();
			structureDelivered.countDown();
		};
		service.addWeakListener(idListener, new EventFilterBuilder().types(ID_CHANGE).build());
		service.addWeakListener(structureListener, new EventFilterBuilder().types(STRUCTURE).build());

		// SYNC: delivered before fireEvent returns, only to the listener whose filter matches.
		service.fireEvent(EventFactory.createEvent("doc", ID_CHANGE, 42L));
		service.fireEvent(EventFactory.createEvent("doc", DELETED));
		assertEquals(1, idEvents.size());
		assertEquals(42L, idEvents.get(0).getData(Long.class));
		assertEquals("doc", idEvents.get(0).getSource());

		// Other types reach their listener on the service's thread.
		service.fireEvent(EventFactory.createEvent("doc", STRUCTURE));
		assertTrue(structureDelivered.await(5, TimeUnit.SECONDS));
		assertNotSame(Thread.currentThread(), structureThread[0]);

		// An import switches events off and on again: what is fired in between is dropped.
		service.addFilter(EventFilters.ALL_EVENTS);
		service.fireEvent(EventFactory.createEvent("doc", ID_CHANGE, 1L));
		service.removeFilter(EventFilters.ALL_EVENTS);
		service.fireEvent(EventFactory.createEvent("doc", ID_CHANGE, 2L));
		assertEquals(2, idEvents.size());
		assertEquals(2L, idEvents.get(1).getData(Long.class));

		// A type without DATA takes no payload; every event needs a source.
		assertThrows(IllegalArgumentException.class, () -> EventFactory.createEvent("doc", DELETED, "x"));
		assertThrows(IllegalArgumentException.class, () -> EventFactory.createEvent(null, STRUCTURE));
		// The service holds listeners weakly; keep them reachable up to here.
		Reference.reachabilityFence(idListener);
		Reference.reachabilityFence(structureListener);
	}
}
