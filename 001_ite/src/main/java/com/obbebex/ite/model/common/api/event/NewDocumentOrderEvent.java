package com.obbebex.ite.model.common.api.event;

/**
 * Event that signals that a new document order was applied.
 */
public interface NewDocumentOrderEvent extends IteEvent {

	/**
	 * Returns the reordered part.
	 */
	Object getReorderedPart();
}
