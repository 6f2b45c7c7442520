package com.obbebex.ite.model.project.util;

import com.obbebex.ite.model.common.api.service.ServiceLookup;

/**
 * Factory for a {@link HasRoleHelper}.
 * <p>
 * The factory caches the value for hasRole. One instance of HasRoleHelper
 * returned by the factory is cached per project. Only one value is cached per
 * project. After 1 hour the value is rechecked.
 * </p>
 */
public class HasRoleHelperFactory {

	/**
	 * No instances. Only the static factory methods are used.
	 */
	private HasRoleHelperFactory() {
		super();
	}

	/**
	 * Creates a {@link HasRoleHelper} with a 1 hour cache for every project.
	 * 
	 * @param serviceLookup
	 *            The {@link ServiceLookup}.
	 * @param callback
	 *            The {@link HasRoleCallback}.
	 * @return Returns the {@link HasRoleHelper}
	 */
	public static HasRoleHelper createHasRoleHelper(final ServiceLookup serviceLookup, final HasRoleCallback callback) {
		// The default reload time is 3600000 ms, one hour.
		return createHasRoleHelper(serviceLookup, callback, 3600000L);
	}

	/**
	 * Creates a {@link HasRoleHelper} with a cache for every project.
	 * 
	 * @param serviceLookup
	 *            The {@link ServiceLookup}.
	 * @param callback
	 *            The {@link HasRoleCallback}.
	 * @param reloadTime
	 *            The time in ms until the projects user role will be
	 *            rechecked.
	 * @return Returns the {@link HasRoleHelper}
	 */
	public static HasRoleHelper createHasRoleHelper(final ServiceLookup serviceLookup, final HasRoleCallback callback,
			final long reloadTime) {
		// Each call builds a separate helper with its own project map, so caches are never shared
		// between callers.
		return new HasRoleHelperImpl(serviceLookup, callback, reloadTime);
	}
}
