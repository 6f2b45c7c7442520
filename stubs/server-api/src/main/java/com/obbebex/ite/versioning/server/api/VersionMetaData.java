/*
 * Stand-in for the ITE server's API: the version data of a version of an element.
 */
package com.obbebex.ite.versioning.server.api;

import java.io.Serializable;
import java.util.Date;

/**
 * Number, author, date and comment of one version of an element, and of its last change. It is
 * serializable, since it is cached inside its {@link VersionTransferable}.
 */
public interface VersionMetaData extends Serializable {

	long getVersionId();

	int getMajorVersionNumber();

	int getMinorVersionNumber();

	/**
	 * @return the number counting the versions of the element.
	 */
	int getInternalVersionNumber();

	Date getVersionDate();

	String getVersionUserName();

	String getVersionComment();

	/**
	 * @return the time of the last change of the version, not null.
	 */
	Date getModificationDate();

	/**
	 * @return the user of the last change, or null if the version was never changed.
	 */
	String getModificationUser();

	String getModificationComment();
}
