/*
 * Identifies an object in the object net by its class and its id.
 */
package com.obbebex.ite.model.common.api.objectnet;

public interface ObjectIdentifier {

	Class<?> getObjectClass();
	
	Long getObjectId();
	
}
