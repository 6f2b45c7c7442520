/*
 * Lets the modification log handle attributes. It recognises them by the class name "Attribute" or
 * by type, turns a project plus attribute id back into the Attribute through the registered
 * IdService instances, and supplies display names. Drag identifiers are not supported, so the drag
 * methods return false or null.
 */
package com.obbebex.ite.model.common.impl.attributes;

import com.obbebex.ite.model.common.api.attributes.Attribute;
import com.obbebex.ite.model.common.api.history.ModificationLogExtension;
import com.obbebex.ite.model.common.api.service.IdService;
import com.obbebex.ite.model.common.api.service.IdServiceRegister;
import com.obbebex.ite.model.common.api.service.ServiceLookup;
import com.obbebex.ite.model.project.api.Project;

public class AttributeLogExtension implements ModificationLogExtension {

	private ServiceLookup sl;

	private final String CLASS_NAME = "Attribute";
	
	public AttributeLogExtension(ServiceLookup sl) {
		this.sl = sl;
	}

	@Override
	public boolean isSupported(String objectClass) {
		// Exact, case-sensitive match against CLASS_NAME; objectClass must be non-null.
		if(objectClass.equals(CLASS_NAME)){
			return true;
		}
		return false;
	}

	@Override
	public boolean isSupported(Class<?> objectClass) {
		return Attribute.class.isAssignableFrom(objectClass);
	}

	@Override
	public Object resolve(Project project, long id) {
		// The project's own id comes from the Project IdService, because attributes are looked up
		// by the pair of project id and attribute id.
		IdServiceRegister register = sl.getSafeService(IdServiceRegister.class);
		IdService<Attribute> idService = register
				.getIdService(Attribute.class);
		IdService<Project> projIdServ = register.getIdService(Project.class);
		long projectId = projIdServ.getId(project);
		// Null when no IdService for Attribute is registered.
		if (idService != null) {
			Attribute object = idService.getObject(projectId, id);
			return object;
		}
		return null;
	}

	@Override
	public String getName(Object object) {
		if (object instanceof Attribute) {
			Attribute o = (Attribute) object;
			return o.getName();
		}
		// Non-attributes fall back to toString; null gives null.
		if (object != null) {
			return object.toString();
		}
		return null;
	}

	@Override
	public boolean isDragSupported(String dragIdentifier) {
		return false;
	}

	@Override
	public Object resolveDragIdentifier(Project project, String dragIdentifier) {
		return null;
	}

	@Override
	public String getClassName(Object object) {
		if (object instanceof Attribute) {
			return CLASS_NAME;
		}
		return null;
	}

	@Override
	public String getClassName(String objectClass) {
		if(objectClass.equals(CLASS_NAME)){
			return CLASS_NAME;
		}
		// Unknown class names are passed back unchanged.
		return objectClass;
	}

	@Override
	public Class<?> getClassOfObject(Object object) {
		if (object instanceof Attribute) {
			return Attribute.class;
		}
		return null;
	}

}
