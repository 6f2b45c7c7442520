/*
 * Lets the modification log handle project attributes. It recognises the "ProjectAttribute" id
 * string and any Attribute subtype, and turns a logged attribute id back into an Attribute through
 * the id services of IdServiceRegister. It also supplies display names and the class label
 * "Project Attribute". Drag identifiers are not supported.
 */
package com.obbebex.ite.model.project.logic;

import com.obbebex.ite.model.common.api.history.ModificationLogExtension;
import com.obbebex.ite.model.common.api.service.IdService;
import com.obbebex.ite.model.common.api.service.IdServiceRegister;
import com.obbebex.ite.model.common.api.service.ServiceLookup;
import com.obbebex.ite.model.project.api.Attribute;
import com.obbebex.ite.model.project.api.Project;

public class ProjectAttributeLogExtension implements ModificationLogExtension
{
	private ServiceLookup sl;
	
	/**
	 * Display label returned for every attribute by both getClassName variants.
	 */
	private final String CLASS_NAME = "Project Attribute";

	public ProjectAttributeLogExtension(ServiceLookup serviceLookup)
	{
		this.sl = serviceLookup;
	}
	
	@Override
	public boolean isSupported(String idString)
	{
		// Matches only the exact string "ProjectAttribute"; a null idString throws
		// NullPointerException.
		if (idString.equals("ProjectAttribute"))
			return true;
		
		return false;
	}

	@Override
	public boolean isSupported(Class<?> object)
	{
		return Attribute.class.isAssignableFrom(object);
	}

	@Override
	public Object resolve(Project project, final long id)
	{
		// The project's id comes from the Project id service. The attribute is then looked up by
		// the pair (projectId, id), because attribute ids are resolved per project.
		IdServiceRegister register = sl.getSafeService(IdServiceRegister.class);
		IdService<Attribute> idService = register.getIdService(Attribute.class);
		
		IdService<Project> projIdServ = register.getIdService(Project.class);
		long projectId = projIdServ.getId(project);
		
		// Without an Attribute id service, nothing can be resolved and null is returned.
		if (idService != null)
		{
			Attribute object = idService.getObject(projectId, id);
			return object;
		}
		else
		{
			return null;
		}
	}

	/**
	 * Attributes show their own name; other objects use toString, and null gives null.
	 */
	@Override
	public String getName(Object object)
	{
		if (object instanceof Attribute)
		{
			Attribute o = (Attribute) object;
			return o.getName();
		}
		else
		{
			if (object != null)
			{
				return object.toString();
			} else
			{
				return null;
			}
		}
	}

	@Override
	public boolean isDragSupported(String dragIdentifier)
	{
		return false;
	}

	@Override
	public Object resolveDragIdentifier(Project project, String dragIdentifier)
	{
		return null;
	}

	@Override
	public String getClassName(Object object)
	{
		if (object instanceof Attribute)
		{
			return CLASS_NAME;
		} else
		{
			return null;
		}
	}

	@Override
	public String getClassName(String shortId)
	{
		// Both short ids map to the same label; any other id is returned unchanged, so the caller
		// always gets some text back.
		if (shortId.equals("Attribute") || shortId.equals("ProjectAttribute"))
		{
			return CLASS_NAME;
		} else
		{
			return shortId;
		}
	}

	@Override
	public Class<?> getClassOfObject(Object object)
	{
		if (object instanceof Attribute)
		{
			return Attribute.class;
		} else
		{
			return null;
		}
	}
}
