/*
 * Stand-in for the ITE server's API: the controller of validation matrices.
 */
package com.obbebex.ite.validationmatrix.server.api;

import com.obbebex.ite.versioning.server.api.VersionController;

/**
 * Keeps the versions of the validation matrices of the projects.
 */
public interface ValidationMatrixController extends VersionController<ValidationMatrixTransferable> {

	/**
	 * @return true if the logged in user may change validation matrices.
	 */
	boolean isUserValidationMatrixManager();

	/**
	 * Stores a new version of a validation matrix.
	 *
	 * @param elementId
	 *            the element id of the matrix, or 0 or less for a new matrix, which gets a new id
	 * @param major
	 *            true for a new major version number, false for a new minor one
	 * @return the new version.
	 */
	ValidationMatrixTransferable commitMatrix(long projectId, long elementId, ValidationMatrixContent content,
			String comment, boolean major);

	/**
	 * Deletes the validation matrices of the project.
	 */
	void deleteProject(long projectId);
}
