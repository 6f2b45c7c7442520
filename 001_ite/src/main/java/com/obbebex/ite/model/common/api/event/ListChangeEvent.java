package com.obbebex.ite.model.common.api.event;

/**
 * {@link IteEvent} that signals a list was changed. We cannot use
 * {@link ItePropertyChangeEvent} in this case, because of possible type
 * collisions.
 */
public interface ListChangeEvent extends IteEvent {

	/**
	 * Returns the list value. It does not signal, that this list was modified.
	 * It signals, that a value was added or removed.
	 * 
	 * @return the value
	 */
	Object getValue();

	/**
	 * Returns the attribute name.
	 * 
	 * @return the name
	 */
	String getAttributeName();

	/**
	 * Returns the change type.
	 * 
	 * @return the type
	 */
	ListChangeType getType();

	/**
	 * An enumeration of {@link ListChangeEvent} types.
	 */
	enum ListChangeType {
		/**
		 * getValue holds the single element that was added or removed, not the whole list.
		 */
		ADD, REMOVE;
	}
}
