package com.obbebex.ite.model.common.api.service;

import com.obbebex.ite.model.common.api.versioning.Version;

/**
 * Pins one version of an element; both ids are held directly, so their getters need no lookup.
 */
public interface FinalVersionIdReference<T extends Version> {
	
	/**
	 * Returns the elementId for the reference.
	 * This function always works.
	 * 
	 * @return
	 */
	long getElementId();
	
	/**
	 * Returns the version id for the reference.
	 * This function always works.
	 * @return
	 */
	long getVersionId();
	
	T getReference();
}
