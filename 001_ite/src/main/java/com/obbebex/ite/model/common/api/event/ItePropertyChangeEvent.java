package com.obbebex.ite.model.common.api.event;

/**
 * {@link IteEvent} that signals a change in attribute.
 */
public interface ItePropertyChangeEvent extends IteEvent {
	/**
	 * The getter is send by the one who send this event.
	 * 
	 * @return the changed property name
	 */
	String getPropertyName();

	/**
	 * Returns the new attribute value.
	 * 
	 * @return the attribute value
	 */
	Object getPropertyValue();

}
