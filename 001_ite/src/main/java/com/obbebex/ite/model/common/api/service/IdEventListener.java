/*
 * Receives id events; the implementation shown filters them by event subtype.
 */
package com.obbebex.ite.model.common.api.service;

public interface IdEventListener {

	public void handleEvent(final IdEvent event);
	
}
