package com.obbebex.ite.model.common.api.exception;

import com.obbebex.ite.model.common.api.versioning.Version;

import java.util.LinkedList;
import java.util.List;

/**
 * This exception is thrown, if a uncommited {@link Version} or Requirement is
 * about to get linked.
 */
public class UncommitedLinkTargetException extends IteException {

	/**
	 * Serial Version UID.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * Constructor for one {@link Version}.
	 * 
	 * @param error
	 *            the error
	 * @param version
	 *            the uncommited {@link Version}
	 * @param errorCode the error code for this condition
	 */
	public UncommitedLinkTargetException(final String error, final int errorCode, final Version version) {
		super(error, errorCode);

		// The single version is wrapped in a list of one; a null version gives a list that holds
		// null.
		this.versions = new LinkedList<Version>();
		this.versions.add(version);
	}

	/**
	 * Constructor for multiple {@link Version}s.
	 * 
	 * @param error
	 *            the error
	 * @param versions
	 *            the {@link Version}s
	 * @param errorCode the error code for this condition
	 */
	public UncommitedLinkTargetException(final String error, final int errorCode, final List<Version> versions) {
		super(error, errorCode);

		// The list is stored as passed, not copied, so later changes by the caller show through
		// getUncommitedLinkTarget.
		this.versions = versions;
	}

	/**
	 * Returns the uncommited {@link Version}s.
	 * 
	 * @return the {@link Version}s
	 */
	public List<Version> getUncommitedLinkTarget() {
		return versions;
	}

	private final List<Version> versions;
}
