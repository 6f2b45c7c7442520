/*
 * Stand-in for the ITE server's API: the transferable of a version of a validation matrix.
 */
package com.obbebex.ite.validationmatrix.server.api;

import com.obbebex.ite.versioning.server.api.VersionTransferable;

/**
 * One version of a validation matrix.
 */
public interface ValidationMatrixTransferable extends VersionTransferable {

	/**
	 * @return a copy of the content of this version.
	 */
	ValidationMatrixContent getContent();
}
