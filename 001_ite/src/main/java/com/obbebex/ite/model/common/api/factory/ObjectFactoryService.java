package com.obbebex.ite.model.common.api.factory;

/**
 * This interface provides methods for handling of an object factory.
 * This service manages a serial id counter for all ids.
 */
public interface ObjectFactoryService {
	
	/**
	 * Hands out the next value of the serial counter shared by all ids.
	 */
	long generateNewId();
		
	/**
	 * Reports an id read back from storage to the service that owns the counter.
	 */
	void notifyLoadedId(final long id);
}
