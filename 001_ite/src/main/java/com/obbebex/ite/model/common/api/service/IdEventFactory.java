/*
 * A static factory that builds anonymous, immutable id events capturing the given class and ids.
 */
package com.obbebex.ite.model.common.api.service;

public class IdEventFactory {

	/**
	 * The private constructor keeps this holder of static methods from being instantiated.
	 */
	private IdEventFactory() {
		
	}
	
	public static IdChangeEvent createIdChangeEvent(final Class<?> objectClass, final long oldElementId, final long newElementId) {
		return new IdChangeEvent() {
			
			@Override
			public long getOldElementId() {
				return oldElementId;
			}
			
			@Override
			public long getNewElementId() {
				return newElementId;
			}

			@Override
			public Class<?> getObjectClass() {
				return objectClass;
			}
		}; 
	}
	
	/**
	 * Captures an element id and a version id; LatestVersionReferenceImpl ignores these
	 * notification events and reacts only to change events.
	 */
	public static IdNotificationEvent createIdNotificationEvent(final Class<?> objectClass, final long elementId, final long versionId) {
		return new IdNotificationEvent() {
			
			@Override
			public long getVersionId() {
				return versionId;
			}
			
			@Override
			public long getElementId() {
				return elementId;
			}

			@Override
			public Class<?> getObjectClass() {
				return objectClass;
			}
		}; 
		
	}
}
