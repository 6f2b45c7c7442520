/*
 * Keeps a registry of project extensions and passes project deletion and project closing to each
 * of them, ordered by their declared dependencies. Register, unregister and snapshot are
 * synchronized on this service. Notifications iterate a snapshot without holding the lock, so
 * extensions can register or unregister while being called.
 */
package com.obbebex.ite.model.project.logic;

import com.obbebex.ite.common.util.SortedListHelper;
import com.obbebex.ite.model.project.api.Project;
import com.obbebex.ite.model.project.api.ProjectExtension;
import com.obbebex.ite.model.project.api.ProjectExtensionService;

import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ProjectExtensionServiceImpl implements ProjectExtensionService 
{
	private final List<ProjectExtension> extensions = new LinkedList<ProjectExtension>();

	@Override
	public synchronized void registerProjectExtension(ProjectExtension extension)
	{
		// contains uses equals, so registering the same extension twice keeps one entry.
		if (!extensions.contains(extension))
		{
			extensions.add(extension);
		}
	}

	@Override
	public synchronized void unregisterProjectExtension(ProjectExtension extension)
	{
		extensions.remove(extension);
	}
	
	/**
	 * Creates a copy of the currently registered project extensions and
	 * returns it.
	 */
	private synchronized Set<ProjectExtension> getCopy()
	{
		// The HashSet copy lets callers iterate after the lock is released; its order is arbitrary
		// until getOrderedProjectExtensions sorts it.
		return new HashSet<ProjectExtension>(extensions);
	}
	
	/**
	 * Extensions are keyed by getName, so two extensions with the same name keep only the last one
	 * seen. A null dependency list counts as no dependencies. The final order is the list
	 * SortedListHelper.getSortedList builds from the name-to-dependencies map, mapped back to the
	 * extension objects.
	 */
	private List<ProjectExtension> getOrderedProjectExtensions()
	{
		Set<ProjectExtension> copy = getCopy();
		
		Map<String, ProjectExtension> map = new HashMap<String, ProjectExtension>();
		Map<String, Set<String>> deps = new HashMap<String, Set<String>>();
		
		for (ProjectExtension extension : copy)
		{
			List<String> list = extension.getDependentExtensions();
			
			HashSet<String> set = new HashSet<String>();
			if (list != null)
				set.addAll(list);
			deps.put(extension.getName(), set);
			
			map.put(extension.getName(), extension);
		}
		
		List<String> list = SortedListHelper.getSortedList(deps);
		
		List<ProjectExtension> resultList = new LinkedList<ProjectExtension>();
		for (String name : list)
		{
			ProjectExtension extension = map.get(name);
			resultList.add(extension);
		}
		
		return resultList;
	}

	/**
	 * Each deletion call uses a fresh snapshot and order, so the extensions are the ones
	 * registered at that moment.
	 */
	protected void deleteProject(Project project)
	{
		List<ProjectExtension> projectExtensions = getOrderedProjectExtensions();
		
		for (ProjectExtension extension : projectExtensions)
		{
			extension.deleteProject(project);
		}
	}
	
	/**
	 * Closing notifications follow the same dependency order as deletion.
	 */
	protected void notifyProjectClosed(Project project)
	{
		List<ProjectExtension> projectExtensions = getOrderedProjectExtensions();
		
		for (ProjectExtension extension : projectExtensions)
		{
			extension.projectClosed(project);
		}
	}
}
