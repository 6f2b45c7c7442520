package com.obbebex.ite.model.versioning.util;

import com.obbebex.ite.model.common.api.versioning.VersionNumber;

/**
 * Immutable version number: the major and minor numbers shown to the user plus the internal
 * number, which counts every version of an element in order (1, 2, 3, ...).
 */
public final class VersionNumberImpl implements VersionNumber {

	private final int major;
	private final int minor;
	private final int internal;

	public VersionNumberImpl(int major, int minor, int internal) {
		this.major = major;
		this.minor = minor;
		this.internal = internal;
	}

	@Override
	public int getMajorNumber() {
		return major;
	}

	@Override
	public int getMinorNumber() {
		return minor;
	}

	public int getInternalVersionNumber() {
		return internal;
	}

	/**
	 * Major and minor joined by a dot, e.g. "2.1"; the internal number is not shown.
	 */
	@Override
	public String getString() {
		return new StringBuilder().append(major).append(".").append(minor).toString();
	}

	/**
	 * Orders by the internal number first, so a sorted history runs in the order the versions were
	 * made even when the major number was set back (2.3 internal 4 comes after 3.1 internal 3).
	 * Major and minor only break ties, which keeps the order consistent with equals.
	 */
	@Override
	public int compareTo(VersionNumber o) {
		if (o instanceof VersionNumberImpl) {
			final int result = Integer.compare(internal, ((VersionNumberImpl) o).internal);
			if (result != 0) {
				return result;
			}
		}
		final int result = Integer.compare(major, o.getMajorNumber());
		if (result != 0) {
			return result;
		}
		return Integer.compare(minor, o.getMinorNumber());
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) { return true; }
		if (obj == null) { return false; }
		if (getClass() != obj.getClass()) { return false; }
		final VersionNumberImpl other = (VersionNumberImpl) obj;
		return major == other.major && minor == other.minor && internal == other.internal;
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + major;
		result = prime * result + minor;
		result = prime * result + internal;
		return result;
	}

	@Override
	public String toString() {
		return new StringBuilder(getString()).append(" (").append(internal).append(")").toString();
	}

}
