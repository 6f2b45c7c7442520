package com.obbebex.ite.model.common.api.versioning;

import com.obbebex.ite.model.common.api.document.VersioningState;
import com.obbebex.ite.model.common.api.exception.MissingRightException;
import com.obbebex.ite.model.common.api.exception.UncommitedLinkTargetException;
import com.obbebex.ite.query.api.annotation.CriterionProperty;

import java.util.List;

/**
 * This interface is base for versioning implementation.
 * 
 */
public interface Version {

	/**
	 * Returns true if this {@link Version} is the latest in the version tree.
	 * 
	 * @return If this version is the latest in the version tree.
	 */
	boolean isLatestVersion();

	/**
	 * Returns the {@link VersionNumber} of this {@link Version}.
	 * 
	 * @return The {@link VersionNumber} of this version in the version tree.
	 */
	VersionNumber getVersionNumber();

	/**
	 * Returns the {@link VersionNumber} of the {@link Version} in the version tree that is latest.
	 * 
	 * @return The {@link VersionNumber} of the latest {@link Version}.
	 */
	VersionNumber getLatestVersionNumber();

	/**
	 * Returns the {@link Version} for the given {@link VersionNumber}.
	 * 
	 * @param versionNumber The {@link VersionNumber} of the requested version.
	 * @return The {@link Version} of the given {@link VersionNumber}.
	 */
	Version getVersion(VersionNumber versionNumber);

	/**
	 * Returns the {@link Version} of the version tree that is latest.
	 * 
	 * @return The latest {@link Version} in the version tree.
	 */
	Version getLatestVersion();

	/**
	 * Returns the next {@link Version} of this {@link Version}.
	 * 
	 * @return This versions next version.
	 */
	Version getNextVersion();

	/**
	 * Returns the previous {@link Version} of this {@link Version}.
	 * 
	 * @return This versions previous version.
	 */
	Version getPreviousVersion();

	/**
	 * Returns the {@link VersionMetaData} of this {@link Version}.
	 * 
	 * @return This versions {@link VersionMetaData}.
	 */
	VersionMetaData getVersionMetaData();

	/**
	 * Returns the {@link VersionMetaData} of all {@link Version}s in the version tree of this {@link Version}.
	 * 
	 * @return {@link VersionMetaData}s of all {@link Version}s in the version tree.
	 */
	@CriterionProperty
	List<? extends VersionMetaData> getAllVersionMetaData();

	/**
	 * Returns the {@link VersioningState} of this {@link Version}.
	 * 
	 * @return This version's state.
	 */
	VersioningState getVersioningState();

	/**
	 * Returns true if this {@link Version} has uncommit changes or false if not.
	 * 
	 * @return If this version has uncommited changes.
	 */
	boolean hasUncommitedChanges();

	/**
	 * Commits this {@link Version}.
	 * 
	 * @param comment The comment for this {@link Version}.
	 * @param checkOut True for check out automatically after commit, false otherwise.
	 */
	@Deprecated
	void commitChanges(String comment, boolean checkOut) throws UncommitedLinkTargetException, MissingRightException;

	/**
	 * Updates this {@link Version} from the server.
	 */
	void updateFromServer();

	/**
	 * Solves conficts.
	 */
	void solveConflict();

	/**
	 * Gibt die {@link VersionMetaData} dieser {@link Version} zurück, die ihre erste Version anzeigt.
	 * 
	 * @return Version meta data of the first version in a version tree.
	 */
	@CriterionProperty
	VersionMetaData getFirstVersionMetaData();

	/**
	 * Gibt die {@link VersionMetaData} dieser {@link Version} zurück, die ihre letzte Version anzeigt.
	 * 
	 * @return Version meta data of the latest version in a version tree.
	 */
	@CriterionProperty
	VersionMetaData getLatestVersionMetaData();
}
