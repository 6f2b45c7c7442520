/*
 * Refers to a model element by its id and class, with access to the resolved object and its names.
 */
package com.obbebex.ite.model.common.api.history;

public interface ElementReference {

	long getElementId();
	
	String getElementClass();
	
	Object getReferencedObject();
	
	String getName();
	
	String getClassName();
}
