/*
 * Answers whether the current user has a role in a project by keeping one FastReloadHelper per
 * project in a ProjectMap. This object is also the map's factory: the first query for a project
 * calls create, and later queries reuse the same helper, which is built with reloadTime and asks
 * the callback again when it reloads.
 */
package com.obbebex.ite.model.project.util;

import com.obbebex.ite.common.util.FastReloadHelper;
import com.obbebex.ite.model.common.api.service.ServiceLookup;
import com.obbebex.ite.model.project.api.Project;

/**
 * Helper implementation for hasRole of a user in a project.
 */
final class HasRoleHelperImpl implements HasRoleHelper, ProjectMap.ObjectFactory<FastReloadHelper<Boolean>> {

	protected final HasRoleCallback callback;

	private final long reloadTime;

	private final ProjectMap<FastReloadHelper<Boolean>> map;

	/**
	 * Creates a HasRoleHelperImpl.
	 * 
	 * @param serviceLookup
	 *            The {@link ServiceLookup}.
	 * @param callback
	 *            The {@link HasRoleCallback}.
	 * @param reloadTime
	 *            The reload time.
	 */
	public HasRoleHelperImpl(final ServiceLookup serviceLookup, final HasRoleCallback callback, final long reloadTime) {
		super();
		if (serviceLookup == null || callback == null) {
			throw new NullPointerException();
		}
		// A reload time of zero or less is rejected.
		if (reloadTime <= 0) {
			throw new IllegalArgumentException();
		}
		this.callback = callback;
		this.reloadTime = reloadTime;

		// Both fields are assigned before this is handed out as the factory, so create always sees
		// the callback and reload time.
		map = ProjectMapFactory.createProjectMap(serviceLookup, this);
	}

	@Override
	public boolean hasRole(final Project project) {
		final FastReloadHelper<Boolean> fastReloadHelper = this.map.get(project);
		return fastReloadHelper.getValue().booleanValue();
	}

	@Override
	public FastReloadHelper<Boolean> create(final Project project) {
		final FastReloadHelper.ReloadCallback<Boolean> reloadCallback = new FastReloadHelper.ReloadCallback<Boolean>() {

			@Override
			public Boolean loadValue() {
				// The project is captured here, so each reload asks the callback about this one
				// project.
				return Boolean.valueOf(callback.loadHasRole(project));
			}
		};
		return new FastReloadHelper<Boolean>(reloadCallback, reloadTime);
	}
}
