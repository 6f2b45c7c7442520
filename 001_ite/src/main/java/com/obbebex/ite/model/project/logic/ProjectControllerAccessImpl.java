/*
 * Gives access to the controllers of a project through a ProjectMap keyed by project, whose
 * entries come from the factory built here. Local projects get their own access from
 * LocalControllerAccess; remote projects share the single ServerControllerAccess service.
 * getController first looks up the project's access and then asks it for the controller.
 * getSafeController turns a null result or an IteException into a RuntimeException.
 */
package com.obbebex.ite.model.project.logic;

import com.obbebex.ite.model.common.api.exception.BugException;
import com.obbebex.ite.model.common.api.exception.IteException;
import com.obbebex.ite.model.common.api.service.ServiceLookup;
import com.obbebex.ite.model.project.api.ControllerAccess;
import com.obbebex.ite.model.project.api.LocalControllerAccess;
import com.obbebex.ite.model.project.api.Project;
import com.obbebex.ite.model.project.api.ProjectControllerAccess;
import com.obbebex.ite.model.project.api.ProjectPersistence;
import com.obbebex.ite.model.project.util.ProjectMap;
import com.obbebex.ite.model.project.util.ProjectMapFactory;
import com.obbebex.ite.model.server.logic.ServerControllerAccess;

public class ProjectControllerAccessImpl implements ProjectControllerAccess
{
	protected final ServiceLookup serviceLookup;
	
	private final ProjectMap<ControllerAccess> projectMap;

	public ProjectControllerAccessImpl(ServiceLookup serviceLookup)
	{
		this.serviceLookup = serviceLookup;
		// createFactory is an instance method, and its factory reads serviceLookup, so the field
		// must be assigned before the map is created.
		projectMap = ProjectMapFactory.createProjectMap(serviceLookup, createFactory());
	}

	private ProjectMap.ObjectFactory<ControllerAccess> createFactory()
	{
		return new ProjectMap.ObjectFactory<ControllerAccess>() {
			
			@Override
			public ControllerAccess create(Project project)
			{
				// The persistence kind decides where controllers come from; an unknown kind throws
				// a BugException.
				ProjectPersistence persistence = project.getPersistence();
				
				switch (persistence)
				{
				case LOCAL:
					LocalControllerAccess localAccess = serviceLookup.getSafeService(LocalControllerAccess.class);
					// Local access is looked up per project.
					return localAccess.getControllerAccess(project);
				case REMOTE:
					ServerControllerAccess serverAccess = serviceLookup.getSafeService(ServerControllerAccess.class);
					// Remote projects do not get their own access: every remote project receives
					// the same ServerControllerAccess instance.
					return serverAccess;
				default:
					throw new BugException("Unsupported project type: " + persistence);
				}
			}
		};
	}

	@Override
	public <T> T getController(Project project, Class<T> controllerClass)
			throws IteException 
	{
		// Nulls are rejected before any lookup, so a null argument never reaches the map or the
		// factory.
		if ((project == null) || (controllerClass == null))
			throw new NullPointerException();
		
		ControllerAccess access = getControllerAccess(project);
		return access.getController(controllerClass);
	}
	
	/**
	 * For callers that cannot handle a missing controller. For example, a controller class the
	 * access does not know gives null from getController, which is reported as "Controller
	 * unknown"; an IteException is wrapped with its cause.
	 */
	@Override
	public <T> T getSafeController(Project project, Class<T> controllerClass)
	{
		try 
		{
			T controller = getController(project, controllerClass);
			if (controller == null)
				throw new RuntimeException("Controller unknown: " + controllerClass);
			
			return controller;
		}
		catch (IteException e) 
		{
			throw new RuntimeException("Unable to get controller: " + controllerClass, e);
		}
	}

	@Override
	public ControllerAccess getControllerAccess(Project project) 
	{
		if ((project == null))
			throw new NullPointerException();
		
		return projectMap.get(project);
	}
}
