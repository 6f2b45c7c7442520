/*
 * Describes a project with a name, description, type, persistence mode and file location. It has
 * an open and close lifecycle and a list of typed attributes that can be created, optionally with
 * a name, or fetched by name. Mutators and delete declare MissingRightException.
 */
package com.obbebex.ite.model.project.api;

import com.obbebex.ite.model.common.api.exception.MissingRightException;

import java.io.File;
import java.util.List;

public interface Project {
	
	String getName();
	
	String getDescription();
	
	ProjectType getType();
	
	ProjectPersistence getPersistence();

	void setName(String name) throws MissingRightException;
	
	void setDescription(String description) throws MissingRightException;
	
	boolean isOpen();
	
	void open();
	
	void close();
	
	File getProjectLocation();
	
	void delete() throws MissingRightException;
	
	List<? extends Attribute> getProjectAttributes();
	
	Attribute createProjectAttribute(Attribute.Type type) throws MissingRightException;
	
	Attribute createProjectAttribute(Attribute.Type type, String name) throws MissingRightException;
	
	Attribute getProjectAttributeByName(String name);
	
	boolean isProjectTypeSupported();
	
	boolean areIndirectLinksEnabled();
	
}
