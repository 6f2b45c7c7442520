/*
 * Gives controller access to local projects, keyed by a Project or by its folder, and closes that
 * access per folder. The constants are property keys for embedded database settings.
 */
package com.obbebex.ite.model.project.api;

import java.io.File;

public interface LocalControllerAccess {
	
	public static final String IN_MEMORY_DATABASE_PROPERTY = "com.obbebex.ite.embedded.inmemory";
	public static final String USE_SAME_DATABASE_PROPERTY  = "com.obbebex.ite.embedded.samedatabase";
	public static final String USE_DERBY_DAEMON = "com.obbebex.ite.embedded.server.use_derby_daemon";
	
	ControllerAccess getControllerAccess(Project project);
	
	ControllerAccess getControllerAccess(File projectFolder);
	
	void closeControllerAccess(File projectFolder);

}
