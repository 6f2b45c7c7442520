/*
 * Lists the three persistence modes a project can report: local, remote or hybrid.
 */
package com.obbebex.ite.model.project.api;

public enum ProjectPersistence {
	
	LOCAL(),
	REMOTE(),
	HYBRID()

}
