/*
 * Holds the name of the project attribute that toggles indirect links.
 */
package com.obbebex.ite.model.project.api;

public class ProjectAttributes {
	
	public static String ENABLE_INDIRECT_LINKS = "Enable Indirect Links";

}
