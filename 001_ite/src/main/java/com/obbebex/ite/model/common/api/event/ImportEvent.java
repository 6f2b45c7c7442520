package com.obbebex.ite.model.common.api.event;

/**
 * {@link IteEvent} that signals that import is needed.
 */
public interface ImportEvent extends IteEvent {

	/**
	 * Returns the class of the elements that should be imported.
	 * 
	 * @return the element class
	 */
	Class<?> getElementClass();
}
