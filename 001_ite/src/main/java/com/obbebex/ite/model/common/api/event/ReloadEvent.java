package com.obbebex.ite.model.common.api.event;

/**
 * {@link IteEvent} for reloading a data element.
 */
public interface ReloadEvent extends IteEvent {

	/**
	 * Redeclared without narrowing, so any object may be the source.
	 */
	@Override
	Object getSource();

	/**
	 * @return the reloadType
	 */
	ReloadType getReloadType();

	/**
	 * Returns the element class, that was changed.
	 * 
	 * @return the element class
	 */
	Class<?> getElementClass();

	/**
	 * Returns <code>true</code>, if a conflict was detected.
	 * 
	 * @return <code>true</code> on conflict
	 */
	boolean isConflict();

	/**
	 * The kind of change to elements of getElementClass.
	 */
	public static enum ReloadType {
		NEW, UPDATE, DELETE
	}
}
