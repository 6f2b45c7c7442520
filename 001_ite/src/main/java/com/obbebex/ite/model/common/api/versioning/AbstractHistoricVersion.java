/*
 * Read-only base for a past version of an element, backed by a transferable that subclasses
 * supply. Version and element ids, version number and this version's metadata are read from the
 * transferable. History-wide data such as all metadata, first and latest metadata and the latest
 * number are delegated to getLatestVersion. Operations that would change the element throw
 * UnsupportedOperationException, and the version is reported as current, free of uncommitted
 * changes and never the latest.
 */
package com.obbebex.ite.model.common.api.versioning;

import com.obbebex.ite.model.common.api.document.VersioningState;
import com.obbebex.ite.model.common.api.exception.MissingRightException;
import com.obbebex.ite.model.common.api.exception.UncommitedLinkTargetException;
import com.obbebex.ite.model.versioning.util.VersionMetaDataHelper;
import com.obbebex.ite.model.versioning.util.VersionMetaDataImpl;
import com.obbebex.ite.model.versioning.util.VersionNumberImpl;
import com.obbebex.ite.versioning.server.api.VersionTransferable;

import java.util.List;

public abstract class AbstractHistoricVersion<T extends VersionTransferable>
		implements Version, VersionAdapter<T> {

	@Override
	public abstract Version getLatestVersion();

	/**
	 * Derived from the version number parsed out of the transferable's metadata.
	 */
	public final int getInternalVersionNumber() {
		return getVersionNumber().getInternalVersionNumber();
	}

	@Override
	public final List<? extends VersionMetaData> getAllVersionMetaData() {
		return getLatestVersion().getAllVersionMetaData();
	}

	@Override
	public final VersionNumber getLatestVersionNumber() {
		return getLatestVersion().getVersionNumber();
	}

	@Override
	public void commitChanges(String commitComment, boolean major)
			throws UncommitedLinkTargetException, MissingRightException {
		// Unlike the other operations here, commitChanges is not final, so subclasses may override
		// it.
		throw new UnsupportedOperationException();
	}

	@Override
	public final void solveConflict() {
		throw new UnsupportedOperationException();
	}

	@Override
	public final VersioningState getVersioningState() {
		// A historic version is always reported CURRENT, whatever the state of the latest version.
		return VersioningState.CURRENT;
	}

	@Override
	public boolean hasUncommitedChanges() {
		return false;
	}

	@Override
	public final void updateFromServer() {
		throw new UnsupportedOperationException();
	}

	@Override
	public final boolean isLatestVersion() {
		// Fixed to false and final, even when the transferable's version is in fact the newest.
		return false;
	}

	@Override
	public final VersionMetaData getFirstVersionMetaData() {
		return getLatestVersion().getFirstVersionMetaData();
	}

	@Override
	public final VersionMetaData getLatestVersionMetaData() {
		return getLatestVersion().getLatestVersionMetaData();
	}

	@Override
	public VersionMetaDataImpl getVersionMetaData() {
		return VersionMetaDataHelper.getVersionMetaData(getTransferable().getVersionMetaData());
	}

	@Override
	public final VersionNumberImpl getVersionNumber() {
		return VersionMetaDataHelper.getVersionNumber(getTransferable()
				.getVersionMetaData());
	}

	@Override
	public abstract T getTransferable();

	@Override
	public final long getVersionId() {
		return getTransferable().getVersionId();
	}

	@Override
	public final long getElementId() {
		// The element id is the transferable's own id, while getVersionId reads its version id.
		return getTransferable().getId();
	}

}
