package com.obbebex.ite.model.common.api.event;

/**
 * {@link IteEvent} that signals a linking was changed.
 */
public interface LinkingChangeEvent extends IteEvent {

	/**
	 * Returns the creation status of the linking.
	 * 
	 * @return <code>true</code> if unlinked, <code>false</code> if linked.
	 */
	boolean isUnlink();

	/**
	 * Returns the properties link target.
	 * 
	 * @return the target
	 */
	Object getTarget();
}
