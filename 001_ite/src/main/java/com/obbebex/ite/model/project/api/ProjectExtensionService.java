/*
 * Registers and unregisters ProjectExtension instances with the service.
 */
package com.obbebex.ite.model.project.api;

public interface ProjectExtensionService
{
	
	void registerProjectExtension(final ProjectExtension extension);
	
	void unregisterProjectExtension(final ProjectExtension extension);

}
