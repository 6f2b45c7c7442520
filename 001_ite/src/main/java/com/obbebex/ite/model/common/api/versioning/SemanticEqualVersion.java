package com.obbebex.ite.model.common.api.versioning;

import com.obbebex.ite.model.common.api.exception.MissingRightException;

import java.util.Set;

/**
 * This interface provides mechanismus to mark special versions as semantic equal. This means that two different
 * version numbers represents the same semantic content or state.
 * 
 */
public interface SemanticEqualVersion extends Version {

	/**
	 * Marks the given {@link VersionNumber} as semantic equal with this version.
	 * 
	 * @param versionNumber The {@link VersionNumber} to mark.
	 * @return Version numbers that are marked as semantic equal.
	 */
	Set<VersionNumber> setSemanticEqual(VersionNumber versionNumber) throws MissingRightException;

	/**
	 * Removes the semantic equal marks from this version.
	 */
	void unsetSemanticEqual() throws MissingRightException;

	/**
	 * Returns true if this version is marked semantic equal to the given {@link VersionNumber}.
	 * 
	 * @param versionNumber The {@link VersionNumber} to test.
	 * @return True if the given {@link VersionNumber} is marked as semantic equal, false otherwise.
	 */
	boolean isSemanticEqual(VersionNumber versionNumber);

	/**
	 * Returns all {@link VersionNumber}s that are semantic equal.
	 * 
	 * @return All semantic equal version numbres.
	 */
	Set<VersionNumber> getSemanticEqualsVersionNumbers();
}
