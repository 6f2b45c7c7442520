/*
 * Describes one link or unlink between two identified objects in a project, including the property
 * on each side.
 */
package com.obbebex.ite.model.common.api.objectnet;

import com.obbebex.ite.model.project.api.Project;

public interface ObjectNetEvent {

	public enum UpdateType {
		LINK,
		UNLINK
	}
	
	Project getProject();
	
	ObjectIdentifier getLinkSource();
	
	ObjectIdentifier getLinkTarget();
	
	UpdateType getUpdateType();
	
	String getSourceProperty();
	
	String getTargetProperty();
}
