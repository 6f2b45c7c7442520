package com.obbebex.ite.requirement.api;

import com.obbebex.ite.model.common.api.exception.ErrorCodes;
import com.obbebex.ite.model.common.api.exception.IteException;

/**
 * Thrown when a requirement string id is set that another requirement of the same document
 * already has ({@link Requirement#setRequirementStringId(String)}).
 */
public class DuplicateStringIdException extends IteException {

	/**
	 * Serial version UID.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * Creates a new exception with the error code of a duplicate document id.
	 * 
	 * @param duplicateStringId
	 *            the string id that is already taken
	 */
	public DuplicateStringIdException(final String duplicateStringId) {
		super("There is already another requirement in this document with the string id "
				+ duplicateStringId, ErrorCodes.DUPLICATE_DOCUMENT_ID);
	}
}
