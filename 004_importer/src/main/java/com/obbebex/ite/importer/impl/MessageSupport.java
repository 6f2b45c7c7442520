/*
 * Sends import messages on to every registered listener, and is itself a listener, so one
 * MessageSupport can be added to another. The handle(String, ...), handleWarning and handleError
 * overloads build an ImportMessageImpl and pass it to handle(ImportMessage), which calls the
 * listeners in the order they were added.
 */
package com.obbebex.ite.importer.impl;

import com.obbebex.ite.importer.api.ImportMessage;
import com.obbebex.ite.importer.api.ImportMessageListener;
import com.obbebex.ite.importer.api.ImportMessageType;

import java.util.LinkedList;
import java.util.List;

public class MessageSupport implements ImportMessageListener {

	/**
	 * A LinkedList keeps the order of registration, so listeners are called first-added first.
	 */
	private final List<ImportMessageListener> list = new LinkedList<ImportMessageListener>();

	/**
	 * Send messages to listeners
	 */
	@Override
	public void handle(ImportMessage message) {
		for (ImportMessageListener listener : this.list) {
			listener.handle(message);
		}
	}

	/**
	 * Add listener
	 */
	public void addListener(ImportMessageListener listener) {
		// A listener already in the list (by equals) is skipped, so each listener gets a message
		// only once.
		if (!this.list.contains(listener)) {
			this.list.add(listener);
		}
	}

	/**
	 * Remove listener
	 */
	public void removeListener(ImportMessageListener listener) {
		if (this.list.contains(listener)) {
			this.list.remove(listener);
		}
	}

	/**
	 * Create new message and send to listeners
	 */
	public void handle(String fileName, ImportMessageType messageType,
			String message, Integer lineNumber) {
		this.handle(new ImportMessageImpl(fileName, messageType, message,
				lineNumber));
	}

	/**
	 * Create new warning
	 */
	public void handleWarning(String fileName, String message, Integer lineNumber) {
		this.handle(fileName, ImportMessageType.WARNING, message, lineNumber);
	}

	/**
	 * Send message without filename and line
	 */
	public void handle(ImportMessageType messageType, String message) {
		this.handle(null, messageType, message, null);
	}

	/**
	 * Create error
	 */
	public void handleError(String fileName, String message,
			Integer lineNumber) {
		this.handle(fileName, ImportMessageType.ERROR, message, lineNumber);
	}

}
