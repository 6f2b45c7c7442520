/*
 * Acts as both the transferable version and its own metadata, so getVersionMetaData returns the
 * same object. Only the element id and the version id vary; every version is 1.0 with internal
 * number 1.
 */
package com.obbebex.ite.model.tests;

import com.obbebex.ite.versioning.server.api.VersionMetaData;
import com.obbebex.ite.versioning.server.api.VersionTransferable;

import java.util.Date;

/**
 * A version of an element as the server hands it out: the first version of the element, with
 * its version data.
 */
final class ElementVersion implements VersionTransferable, VersionMetaData {

	private static final long serialVersionUID = 1L;

	private final long elementId;

	private final long versionId;

	ElementVersion(long elementId, long versionId) {
		this.elementId = elementId;
		this.versionId = versionId;
	}

	@Override
	public long getId() {
		return elementId;
	}

	@Override
	public long getVersionId() {
		return versionId;
	}

	@Override
	public VersionMetaData getVersionMetaData() {
		return this;
	}

	@Override
	public int getMajorVersionNumber() {
		return 1;
	}

	@Override
	public int getMinorVersionNumber() {
		return 0;
	}

	@Override
	public int getInternalVersionNumber() {
		return 1;
	}

	@Override
	public Date getVersionDate() {
		// The version id is read as milliseconds since the epoch, so the id 4201 gives a date
		// 4.201 seconds after the epoch; the modification date is the same.
		return new Date(versionId);
	}

	@Override
	public String getVersionUserName() {
		// This is the name of the user running the JVM, taken from the standard system property.
		return System.getProperty("user.name");
	}

	@Override
	public String getVersionComment() {
		return "";
	}

	@Override
	public Date getModificationDate() {
		return new Date(versionId);
	}

	@Override
	public String getModificationUser() {
		// Unlike the version comment, which is an empty string, the modification user and the
		// modification comment are null.
		return null;
	}

	@Override
	public String getModificationComment() {
		return null;
	}
}
