package com.obbebex.ite.application.controller;

import com.obbebex.ite.application.listeners.SaveListener;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Hands the application's save requests to the parts that registered for them.
 */
public class IteApplicationController {

	private static IteApplicationController instance;

	private final List<SaveListener> saveListeners = new CopyOnWriteArrayList<SaveListener>();

	public static synchronized IteApplicationController getInstance() {
		if (instance == null) {
			instance = new IteApplicationController();
		}
		return instance;
	}

	public void addSaveListener(SaveListener listener) {
		saveListeners.add(listener);
	}

	public void removeSaveListener(SaveListener listener) {
		saveListeners.remove(listener);
	}

	/**
	 * Asks every registered listener to save, in the order they registered.
	 */
	public void notifySaveListeners() {
		for (SaveListener listener : saveListeners) {
			listener.handleSaveRequest();
		}
	}
}
