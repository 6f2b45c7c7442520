/*
 * Adapts projects to the modification-log extension contract. It recognizes Project objects and
 * the "Project" tag, labels them, and turns a logged id back into a Project through the id service
 * registered for Project. Drag identifiers are not supported.
 */
package com.obbebex.ite.model.project.api;

import com.obbebex.ite.model.common.api.history.ModificationLogExtension;
import com.obbebex.ite.model.common.api.service.IdService;
import com.obbebex.ite.model.common.api.service.IdServiceRegister;
import com.obbebex.ite.model.common.api.service.ServiceLookup;

public class ProjectLogExtension implements ModificationLogExtension {

	private ServiceLookup sl;
	private final String CLASS_NAME = "Project";
	
	public ProjectLogExtension(ServiceLookup sl) {
		this.sl = sl;
	}
	
	@Override
	public boolean isSupported(String objectClass) {
		if (objectClass.equals("Project")) {
			return true;
		} else {
			return false;
		}
	}

	@Override
	public boolean isSupported(Class<?> objectClass) {
		return Project.class.isAssignableFrom(objectClass);
	}

	/**
	 * Both lookups use the Project id service: first to get the given project's own id, then to
	 * fetch the object by that project id together with the logged id.
	 */
	@Override
	public Object resolve(Project project, long id) {
		final IdServiceRegister register = sl.getSafeService(IdServiceRegister.class);
		final IdService<Project> idService = register.getIdService(Project.class);
		final IdService<Project> projIdServ = register.getIdService(Project.class);
		final long projectId = projIdServ.getId(project);
		final Project object = idService.getObject(projectId, id);
		return object;
	}

	/**
	 * Non-projects fall back to toString, and null stays null.
	 */
	@Override
	public String getName(Object object) {
		if (object instanceof Project) {
			Project o = (Project)object;
			return o.getName();
		}
		if (object != null) {
			return object.toString();
		} else {
			return null;
		}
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
		if (object instanceof Project) {
			return CLASS_NAME;
		}
		return null;
	}

	/**
	 * Unknown tags come back unchanged; a null tag throws NullPointerException.
	 */
	@Override
	public String getClassName(String objectClass) {
		if (objectClass.equals("Project")) {
			return CLASS_NAME;
		}
		return objectClass;
	}

	@Override
	public Class<?> getClassOfObject(Object object) {
		if (object instanceof Project) {
			return Project.class;
		}
		return null;
	}

}
