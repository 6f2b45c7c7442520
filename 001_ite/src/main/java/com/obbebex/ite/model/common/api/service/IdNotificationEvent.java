package com.obbebex.ite.model.common.api.service;

/**
 * This event is for notification of id changes.
 *
 */
public interface IdNotificationEvent extends IdEvent {

	/**
	 * Created by IdEventFactory.createIdNotificationEvent with element and version id.
	 */
	public long getElementId();
	
	public long getVersionId();
}
