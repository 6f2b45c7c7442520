package com.obbebex.ite.model.common.api.versioning;

/**
 * This interface represents a version number.
 * 
 */
public interface VersionNumber extends Comparable<VersionNumber> {

	/**
	 * Returns the major number of this {@link VersionNumber}.
	 * 
	 * @return The major version.
	 */
	int getMajorNumber();

	/**
	 * Returns the minor number of this {@link VersionNumber}.
	 * 
	 * @return The minor version.
	 */
	int getMinorNumber();

	/**
	 * Returns the string representation of this version number.
	 */
	String getString();
}
