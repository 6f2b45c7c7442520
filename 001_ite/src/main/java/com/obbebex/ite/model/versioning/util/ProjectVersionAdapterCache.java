/*
 * Keeps one version adapter cache per project. It passes itself to the project map factory as the
 * object factory, so the project map calls create whenever it needs a cache for a project.
 */
package com.obbebex.ite.model.versioning.util;

import com.obbebex.ite.model.common.api.service.ServiceLookup;
import com.obbebex.ite.model.common.api.versioning.VersionAdapter;
import com.obbebex.ite.model.common.api.versioning.VersionAdapterCache;
import com.obbebex.ite.model.project.api.Project;
import com.obbebex.ite.model.project.util.ProjectMap;
import com.obbebex.ite.model.project.util.ProjectMapFactory;
import com.obbebex.ite.versioning.server.api.VersionTransferable;

public class ProjectVersionAdapterCache<VA extends VersionAdapter<T>, T extends VersionTransferable> implements ProjectMap.ObjectFactory<VersionAdapterCache<VA, T> >{

	private final ProjectMap<VersionAdapterCache<VA, T> > projectMap;

	public ProjectVersionAdapterCache(ServiceLookup serviceLookup) {
		if (serviceLookup == null) 
			throw new NullPointerException();
		
		this.projectMap = createProjectMap(serviceLookup);
	}
	
	private ProjectMap<VersionAdapterCache<VA, T> > createProjectMap(ServiceLookup serviceLookup) {
		return ProjectMapFactory.createProjectMap(serviceLookup, this);
	}
	
	public VersionAdapterCache<VA, T>  getVersionAdapterCache(Project project) {
		return projectMap.get(project);
	}

	@Override
	public VersionAdapterCache<VA, T>  create(Project project) {
		// Each call builds a new, empty cache, so adapters are never shared between projects.
		return new VersionAdapterCacheImpl<VA, T>();
	}
}
