/*
 * Writes a list and an ordered map to strings with the collection converters and reads them back.
 * The values contain semicolons, equals signs, backslashes and empty strings, so the test checks
 * that the stored form still splits back into the same items.
 */
package com.obbebex.ite.common.util.stringconversion;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

/**
 * LoginDialog stores its workspace history as a list string and its server to workspace pairs as
 * a map string and reads them back.
 */
class ConverterTest {

	@Test
	void listRoundTripKeepsValuesHoldingSeparators() {
		CollectionConverter<String> converter = new CollectionConverter<String>();
		// One element is empty, so a list with an empty element must stay distinct from an empty
		// list.
		List<String> workspaces = List.of("C:\\ws;1", "", "/home/a=b", "\\;=");

		String stored = converter.getString(workspaces, new StringConverter());

		assertEquals(workspaces, converter.getList(stored, new StringConverter()));
		// An empty stored string reads back as an empty list.
		assertTrue(converter.getList("", new StringConverter()).isEmpty());
	}

	@Test
	void mapRoundTripKeepsOrderAndValuesHoldingSeparators() {
		MapConverter<String, String> converter = new MapConverter<String, String>();
		Map<String, String> serverToWorkspace = new LinkedHashMap<String, String>();
		serverToWorkspace.put("server=1;a", "C:\\ws\\x");
		// An empty key and an empty value must survive as well.
		serverToWorkspace.put("", "/tmp/ws;2");
		serverToWorkspace.put("other", "");

		String stored = converter.getString(serverToWorkspace, new StringConverter(), new StringConverter());
		Map<String, String> read = converter.getMap(stored, new StringConverter(), new StringConverter());

		assertEquals(serverToWorkspace, read);
		// Map equality ignores order, so the key order is compared separately as lists.
		assertEquals(new ArrayList<String>(serverToWorkspace.keySet()), new ArrayList<String>(read.keySet()));
	}
}
