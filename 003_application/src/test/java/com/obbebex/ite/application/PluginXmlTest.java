/*
 * Parses the bundle's plugin.xml once and checks it against the code. Every class attribute must
 * load and be of the type its element kind requires. Every id the code refers to must be declared,
 * and every commandId anywhere in the file must name a declared command.
 */
package com.obbebex.ite.application;

import static org.junit.jupiter.api.Assertions.assertTrue;

import com.obbebex.ite.application.helper.GlobalPluginIds;
import com.obbebex.ite.perspective.requirement.RQMTExplorerView;

import java.io.File;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import javax.xml.parsers.DocumentBuilderFactory;

import org.eclipse.core.commands.IHandler;
import org.eclipse.core.expressions.IPropertyTester;
import org.eclipse.equinox.app.IApplication;
import org.eclipse.ui.IPerspectiveFactory;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.IWorkbenchPreferencePage;
import org.eclipse.ui.menus.WorkbenchWindowControlContribution;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * The workbench finds the views, perspectives and commands of the program only through
 * plugin.xml, by the ids the code names; a wrong id or class there fails silently at run time.
 */
class PluginXmlTest {

	private static Document plugin;

	@BeforeAll
	static void readPluginXml() throws Exception {
		// The path is relative, so the tests must run with the bundle root as the working
		// directory.
		plugin = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new File("plugin.xml"));
	}

	@Test
	void everyNamedClassIsOfTheKindItsElementAsksFor() throws Exception {
		// The keys are element tag names. An element with a class attribute whose tag is missing
		// here makes get return null, and the test fails with a NullPointerException, so a new
		// kind of element needs its entry.
		Map<String, Class<?>> kinds = new HashMap<String, Class<?>>();
		kinds.put("run", IApplication.class);
		kinds.put("perspective", IPerspectiveFactory.class);
		kinds.put("view", IViewPart.class);
		kinds.put("propertyTester", IPropertyTester.class);
		kinds.put("handler", IHandler.class);
		kinds.put("control", WorkbenchWindowControlContribution.class);
		kinds.put("page", IWorkbenchPreferencePage.class);

		NodeList all = plugin.getElementsByTagName("*");
		for (int i = 0; i < all.getLength(); i++) {
			Element element = (Element) all.item(i);
			if (element.hasAttribute("class")) {
				// Passing false loads the class without running its static initializers, so no
				// workbench is needed just to check its type.
				Class<?> type = Class.forName(element.getAttribute("class"), false, getClass().getClassLoader());
				assertTrue(kinds.get(element.getTagName()).isAssignableFrom(type), type.getName());
			}
		}
	}

	@Test
	void theIdsTheCodeNamesAreDeclaredAndMenusUseDeclaredCommands() {
		Set<String> perspectives = ids("perspective");
		for (String id : new String[] { GlobalPluginIds.INITIALPERSPECTIVE_ID, GlobalPluginIds.IMPORTER_PERSPECTIVE_ID,
				GlobalPluginIds.TESTCASE_MANAGEMENT_PERSPECTIVE_ID, GlobalPluginIds.TEST_EXECUTION_PERSPECTIVE_ID,
				GlobalPluginIds.SEARCH_PERSPECTIVE_ID, GlobalPluginIds.LOGBOOK_PERSPECTIVE_ID }) {
			assertTrue(perspectives.contains(id), id);
		}
		Set<String> views = ids("view");
		for (String id : new String[] { RQMTExplorerView.ID, AttachedFileView.ID, TestRunAttachedFileView.ID,
				GlobalPluginIds.TESTMEANS_VIEW, GlobalPluginIds.GENERIC_ATTRIBUTES_VIEW }) {
			assertTrue(views.contains(id), id);
		}
		Set<String> commands = ids("command");
		assertTrue(commands.contains(ICommandIds.CMD_OPEN_MESSAGE));
		NodeList all = plugin.getElementsByTagName("*");
		for (int i = 0; i < all.getLength(); i++) {
			// DOM returns an empty string for a missing attribute, so elements without a commandId
			// pass the check below.
			String commandId = ((Element) all.item(i)).getAttribute("commandId");
			assertTrue(commandId.isEmpty() || commands.contains(commandId), commandId);
		}
	}

	/**
	 * Collects the id attributes of all elements with this tag anywhere in the file; an element
	 * without an id adds the empty string.
	 */
	private static Set<String> ids(String tag) {
		Set<String> ids = new HashSet<String>();
		NodeList elements = plugin.getElementsByTagName(tag);
		for (int i = 0; i < elements.getLength(); i++) {
			ids.add(((Element) elements.item(i)).getAttribute("id"));
		}
		return ids;
	}
}
