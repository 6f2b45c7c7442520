package com.obbebex.ite.model.project.util;

import com.obbebex.ite.model.common.api.service.ServiceLookup;

/**
 * Factory for a {@link ProjectMap}.
 */
public class ProjectMapFactory {

	/**
	 * No instances. Only the static factory method is used.
	 */
	private ProjectMapFactory() {
		super();
	}

	/**
	 * Creates a {@link ProjectMap}.
	 * 
	 * @param serviceLookup
	 *            The {@link ServiceLookup}.
	 * @param objectFactory
	 *            The {@link ProjectMap.ObjectFactory}.
	 * @param <T>
	 *            The type of the object of the factory.
	 * @return Returns the {@link ProjectMap}
	 */
	public static <T> ProjectMap<T> createProjectMap(final ServiceLookup serviceLookup,
			final ProjectMap.ObjectFactory<T> objectFactory) {
		// DefaultProjectMap rejects a null lookup or factory with NullPointerException.
		return new DefaultProjectMap<T>(serviceLookup, objectFactory);
	}

}
