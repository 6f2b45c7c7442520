/*
 * A project type with a name and a flag saying whether it is supported.
 */
package com.obbebex.ite.model.project.api;

public interface ProjectType {
	
	String getTypeName();
	
	boolean isSupported();

}
