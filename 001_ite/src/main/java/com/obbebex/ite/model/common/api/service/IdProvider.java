/*
 * Exposes an object's own id and the id of its project.
 */
package com.obbebex.ite.model.common.api.service;

public interface IdProvider {
	
	long getId();
	
	long getProjectId();
}
