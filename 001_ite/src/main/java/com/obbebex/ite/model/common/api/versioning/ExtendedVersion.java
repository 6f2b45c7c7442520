package com.obbebex.ite.model.common.api.versioning;

/**
 * Any version provider can be extended with some additional changes,
 * that was added to same revision but are not inherent for this version.
 * (Actually this never should happen at initial version, but it can occur at complex components)
 *
 */
public interface ExtendedVersion {
	/**
	 * Return true if this version has additional changes to regular versions.
	 * @return
	 */
	public boolean hasAdditionalChanges();
}
