package com.obbebex.ite.application.helper;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.obbebex.ite.model.common.api.event.IteEvent;
import com.obbebex.ite.model.common.api.event.ReloadEvent.ReloadType;
import com.obbebex.ite.model.event.util.EventFactory;
import com.obbebex.ite.model.project.api.Attribute;

import java.util.Arrays;
import java.util.Set;

import org.junit.jupiter.api.Test;

class RefreshHelperTest {

	/**
	 * The reload events the model sends for server changes are sorted into the four sets the
	 * refresh status item counts and lists; a refresh clears them.
	 */
	@Test
	void collectsReloadEventsUntilTheListIsCleared() {
		RefreshHelper helper = RefreshHelper.getInstance();
		helper.clearRefreshList();
		String updated = "Chapter 1";
		String conflicting = "Requirement 7";
		String deleted = "Document A";

		helper.collect(EventFactory.createReloadEvent(String.class, ReloadType.UPDATE, updated, false));
		helper.collect(EventFactory.createReloadEvent(String.class, ReloadType.UPDATE, conflicting, true));
		// A multiple event is collected part by part; a NEW event without element counts its class
		// once.
		helper.collect(EventFactory.createMultipleEvent(this, Arrays.<IteEvent> asList(
				EventFactory.createReloadEvent(String.class, ReloadType.DELETE, deleted, false),
				EventFactory.createReloadEvent(Attribute.class, ReloadType.NEW, null, false),
				EventFactory.createReloadEvent(Attribute.class, ReloadType.NEW, null, false))));

		assertEquals(Set.of(updated), helper.getElementsToUpdate());
		assertEquals(Set.of(conflicting), helper.getElementsInConflict());
		assertEquals(Set.of(deleted), helper.getDeletedElements());
		assertEquals(Set.of(Attribute.class), helper.getNewElementsToLoad());
		String items = helper.getRefreshItems();
		assertTrue(items.contains("Changed on server: Chapter 1\n"), items);
		assertTrue(items.contains("In conflict: Requirement 7\n"), items);
		assertTrue(items.contains("Deleted on server: Document A\n"), items);
		assertTrue(items.contains("New on server: Attribute\n"), items);

		helper.clearRefreshList();

		assertEquals("", helper.getRefreshItems());
		assertTrue(helper.getElementsInConflict().isEmpty());
	}
}
