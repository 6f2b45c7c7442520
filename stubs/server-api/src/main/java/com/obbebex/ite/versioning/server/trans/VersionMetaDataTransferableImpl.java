/*
 * Stand-in for the ITE server's API: the transferable class of the version data of an element
 * version, as the server hands it out with the version.
 */
package com.obbebex.ite.versioning.server.trans;

import com.obbebex.ite.versioning.server.api.VersionMetaData;

import java.util.Date;

/**
 * Immutable value object of a {@link VersionMetaData}. A version that was never changed after its
 * creation has its version date as modification date and no modification user.
 */
public class VersionMetaDataTransferableImpl implements VersionMetaData {

	private static final long serialVersionUID = 1L;

	private final long versionId;
	private final int majorVersionNumber;
	private final int minorVersionNumber;
	private final int internalVersionNumber;
	private final long versionDate;
	private final String versionUserName;
	private final String versionComment;

	public VersionMetaDataTransferableImpl(long versionId, int majorVersionNumber, int minorVersionNumber,
			int internalVersionNumber, long versionDate, String versionUserName, String versionComment) {
		this.versionId = versionId;
		this.majorVersionNumber = majorVersionNumber;
		this.minorVersionNumber = minorVersionNumber;
		this.internalVersionNumber = internalVersionNumber;
		this.versionDate = versionDate;
		this.versionUserName = versionUserName;
		this.versionComment = versionComment;
	}

	@Override
	public long getVersionId() {
		return versionId;
	}

	@Override
	public int getMajorVersionNumber() {
		return majorVersionNumber;
	}

	@Override
	public int getMinorVersionNumber() {
		return minorVersionNumber;
	}

	@Override
	public int getInternalVersionNumber() {
		return internalVersionNumber;
	}

	@Override
	public Date getVersionDate() {
		return new Date(versionDate);
	}

	@Override
	public String getVersionUserName() {
		return versionUserName;
	}

	@Override
	public String getVersionComment() {
		return versionComment;
	}

	@Override
	public Date getModificationDate() {
		return new Date(versionDate);
	}

	@Override
	public String getModificationUser() {
		return null;
	}

	@Override
	public String getModificationComment() {
		return null;
	}
}
