/*
 * Maps projects to ids and back for the shared id-service mechanism. Ids come from projects that
 * implement IdProvider; lookups try the remote cache first and then the local cache.
 */
package com.obbebex.ite.model.project.logic;

import com.obbebex.ite.model.common.api.service.IdProvider;
import com.obbebex.ite.model.common.api.service.IdService;
import com.obbebex.ite.model.project.api.Project;

public class ProjectIdService implements IdService<Project>
{
	private final ProjectServiceImpl service;

	public ProjectIdService(ProjectServiceImpl service)
	{
		this.service = service;
	}
	
	@Override
	public Long getId(Project object)
	{
		// Projects that do not implement IdProvider have no id and give null.
		if (object instanceof IdProvider)
		{
			IdProvider provider = (IdProvider) object;
			return provider.getId();
		}
		else
		{
			return null;
		}
	}

	@Override
	public Project getObject(Long projectId, Long id)
	{
		// A missing object id means the project itself is wanted. For example, getObject(5, null)
		// looks up project 5.
		if (id == null)
			id = projectId;
		
		Project project = service.getRemoteCache().getProject(id);
		if (project == null)
			project = service.getLocalCache().getProject(id);
		
		return project;
	}

	@Override
	public Long getProjectId(Project project)
	{
		return getId(project);
	}
}
