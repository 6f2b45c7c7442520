/*
 * Two-way registry that maps project types to string ids and back.
 */
package com.obbebex.ite.model.project.api;

public interface ProjectTypeService {
	
	void registerProjectTypeId(ProjectType type, String id);
	
	String getProjectTypeId(ProjectType type);
	
	ProjectType getProjectType(String id);

}
