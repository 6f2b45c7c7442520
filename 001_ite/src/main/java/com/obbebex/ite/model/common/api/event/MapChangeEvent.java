package com.obbebex.ite.model.common.api.event;

/**
 * {@link IteEvent} that signals a map was changed. We cannot use
 * {@link ItePropertyChangeEvent} in this case, because of possible type
 * collisions.
 */
public interface MapChangeEvent extends IteEvent {

	/**
	 * Returns the mapName.
	 * 
	 * @return the map name
	 */
	String getMapName();

	/**
	 * Returns the key.
	 * 
	 * @return the key
	 */
	Object getKey();

	/**
	 * Returns the value.
	 * 
	 * @return the value
	 */
	Object getValue();

}
