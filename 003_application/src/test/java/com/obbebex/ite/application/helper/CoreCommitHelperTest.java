/*
 * Checks the commit handler against plugin.xml. It finds the two requirement-explorer menu entries
 * by their single parameter and checks that the handler reads one as "selection" and the other as
 * "all". It also creates the handler class registered for the commit command by reflection and
 * checks that it returns the event's selection unchanged.
 */
package com.obbebex.ite.application.helper;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.expressions.EvaluationContext;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.ui.ISources;
import org.junit.jupiter.api.Test;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

class CoreCommitHelperTest {

	/**
	 * The requirement explorer's two commit entries of plugin.xml differ only in their commit.msg
	 * parameter; the handler commits the selection or everything by it.
	 */
	@Test
	void theMenuEntriesCommitTheSelectionOrAll() throws Exception {
		Map<String, String> messages = new HashMap<String, String>();
		NodeList commands = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new File("plugin.xml"))
				.getElementsByTagName("command");
		for (int i = 0; i < commands.getLength(); i++) {
			Element command = (Element) commands.item(i);
			NodeList parameters = command.getElementsByTagName("parameter");
			// Only entries of the commit command that carry exactly one parameter count; an entry
			// with none or several is skipped.
			if ("com.obbebex.ite.application.commands.commit".equals(command.getAttribute("commandId"))
					&& parameters.getLength() == 1) {
				messages.put(command.getAttribute("label"), ((Element) parameters.item(0)).getAttribute("value"));
			}
		}
		// Exactly two such entries are expected, and the labels below must match them character
		// for character, or get returns null.
		assertEquals(2, messages.size());

		CoreCommitHelper helper = new CoreCommitHelper();
		assertFalse(helper.checkParameter(event(messages.get("Commit Selected Elements..."))));
		assertTrue(helper.checkParameter(event(messages.get("Commit All Changes..."))));
	}

	/**
	 * The handler plugin.xml registers for the commit command commits what the command's event
	 * has selected.
	 */
	@Test
	void theRegisteredHandlerTakesTheSelectionOfTheEvent() throws Exception {
		NodeList handlers = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new File("plugin.xml"))
				.getElementsByTagName("handler");
		CoreCommitHelper handler = null;
		for (int i = 0; i < handlers.getLength(); i++) {
			Element element = (Element) handlers.item(i);
			if ("com.obbebex.ite.application.commands.commit".equals(element.getAttribute("commandId"))) {
				// If several handlers match, the last one is kept; the cast fails if the
				// registered class is not a CoreCommitHelper.
				handler = (CoreCommitHelper) Class.forName(element.getAttribute("class")).getDeclaredConstructor()
						.newInstance();
			}
		}
		StructuredSelection selection = new StructuredSelection("Chapter 1");
		// The selection is both the context's default variable and the current-selection variable,
		// the one the handler is expected to read.
		EvaluationContext context = new EvaluationContext(null, selection);
		context.addVariable(ISources.ACTIVE_CURRENT_SELECTION_NAME, selection);
		ExecutionEvent event = new ExecutionEvent(null, new HashMap<String, String>(), null, context);

		assertSame(selection, handler.getCurrentSelection(event));
	}

	/**
	 * Builds an event that carries only the message parameter, with no command, trigger or
	 * application context.
	 */
	private ExecutionEvent event(String message) {
		Map<String, String> parameters = new HashMap<String, String>();
		parameters.put(new CoreCommitHelper().PARM_MSG, message);
		return new ExecutionEvent(null, parameters, null, null);
	}
}
