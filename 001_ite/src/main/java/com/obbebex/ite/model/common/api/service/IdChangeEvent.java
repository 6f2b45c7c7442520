/*
 * An id event reporting that an element of the given class moved from one element id to another.
 */
package com.obbebex.ite.model.common.api.service;

public interface IdChangeEvent extends IdEvent {
	
	public long getOldElementId();
	public long getNewElementId();
	
}
