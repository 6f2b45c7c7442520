/*
 * Stand-in for the ITE server's API: the controller of requirement documents.
 */
package com.obbebex.ite.requirement.server.api;

import com.obbebex.ite.common.server.api.DocumentController;

/**
 * Keeps the versions of the requirement documents of the projects and of their chapters,
 * requirements and info texts, the structure of each document and the document locks (see
 * {@link DocumentController}).
 */
public interface RequirementController extends
		DocumentController<RequirementElementTransferable, RequirementElementContent> {

	/**
	 * @return true if the logged in user may change requirement documents.
	 */
	boolean isUserRequirementManager();
}
