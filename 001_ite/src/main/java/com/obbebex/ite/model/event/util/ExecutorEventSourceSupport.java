/*
 * Fires events on the supplied executor when there is one, or on the caller's thread when the
 * executor is null. Either way, delivery is left to the superclass implementation.
 */
package com.obbebex.ite.model.event.util;

import com.obbebex.ite.model.common.api.event.IteEvent;

import java.util.concurrent.ExecutorService;

public class ExecutorEventSourceSupport extends EventSourceSupport {
	
	protected final ExecutorService executorService;
	
	public ExecutorEventSourceSupport(ExecutorService executorService) {
		this.executorService = executorService;
	}
	
	@Override
	public void fireEvent(final IteEvent event) {
		if (executorService != null) {
			executorService.execute(new Runnable() {
				@Override
				public void run() {
					superFireEvent(event);
				}
			});
		} else {
			superFireEvent(event);
		}
		
	}
	
	/**
	 * Gives the anonymous Runnable a way to reach the superclass delivery. Calling fireEvent from
	 * it would hand the event back to the executor again.
	 */
	protected void superFireEvent(final IteEvent event) {
		super.fireEvent(event);
	}

}
