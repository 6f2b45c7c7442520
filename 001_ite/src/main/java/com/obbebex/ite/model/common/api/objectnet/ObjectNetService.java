/*
 * Hands out the object net of a project and accepts link and unlink events for it.
 */
package com.obbebex.ite.model.common.api.objectnet;

import com.obbebex.ite.model.project.api.Project;

public interface ObjectNetService {

	public ObjectNet getObjectNet(final Project project);
	
	public void handleEvent(final ObjectNetEvent event);
}
