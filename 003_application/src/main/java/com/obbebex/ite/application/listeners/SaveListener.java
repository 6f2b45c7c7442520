/*
 * Contract for components that react to a request to save.
 */
package com.obbebex.ite.application.listeners;

public interface SaveListener {
	void handleSaveRequest();
}
