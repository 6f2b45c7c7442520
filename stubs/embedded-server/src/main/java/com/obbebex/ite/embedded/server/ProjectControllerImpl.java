/*
 * Stand-in for the ITE server: the project controller of the stand-in server.
 */
package com.obbebex.ite.embedded.server;

import com.obbebex.ite.embedded.server.Records.ProjectAttributeRecord;
import com.obbebex.ite.embedded.server.Records.ProjectRecord;
import com.obbebex.ite.project.server.api.DoubleAttributeTransferable;
import com.obbebex.ite.project.server.api.LongAttributeTransferable;
import com.obbebex.ite.project.server.api.ProjectAttribute;
import com.obbebex.ite.project.server.api.ProjectController;
import com.obbebex.ite.project.server.api.ServerProject;
import com.obbebex.ite.project.server.api.StringAttributeTransferable;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Keeps the projects of the store and their attributes.
 */
final class ProjectControllerImpl extends StoreController implements ProjectController {

	ProjectControllerImpl(File folder, UserContext context) {
		super(folder, context);
	}

	@Override
	public ServerProject createProject(String name, String projectTypeId) {
		Store store = store();
		synchronized (store) {
			ProjectRecord project = new ProjectRecord(store.nextId(), name, "", projectTypeId);
			store.getData().projects.put(project.getId(), project);
			store.addHistory(project.getId(), user(), "Project '" + name + "' created",
					ref(PROJECT_CLASS, project.getId()));
			store.save();
			return project;
		}
	}

	@Override
	public List<? extends ServerProject> getProjects() {
		Store store = store();
		synchronized (store) {
			return new ArrayList<ProjectRecord>(store.getData().projects.values());
		}
	}

	@Override
	public ServerProject getProject(long projectId) {
		Store store = store();
		synchronized (store) {
			return store.getData().projects.get(projectId);
		}
	}

	@Override
	public ServerProject setProjectName(long projectId, String name) {
		Store store = store();
		synchronized (store) {
			ProjectRecord project = getProject(store, projectId).withName(name);
			store.getData().projects.put(projectId, project);
			store.addHistory(projectId, user(), "Project renamed to '" + name + "'", ref(PROJECT_CLASS, projectId));
			store.save();
			return project;
		}
	}

	@Override
	public ServerProject setProjectDescription(long projectId, String description) {
		Store store = store();
		synchronized (store) {
			ProjectRecord project = getProject(store, projectId).withDescription(description);
			store.getData().projects.put(projectId, project);
			store.addHistory(projectId, user(), "Project description changed", ref(PROJECT_CLASS, projectId));
			store.save();
			return project;
		}
	}

	/**
	 * Deletes the project and its attributes.
	 */
	@Override
	public void deleteProject(long projectId) {
		Store store = store();
		synchronized (store) {
			ProjectRecord project = getProject(store, projectId);
			store.getData().projects.remove(projectId);
			Iterator<ProjectAttributeRecord<?>> attributes = store.getData().projectAttributes.values().iterator();
			while (attributes.hasNext()) {
				if (attributes.next().getProjectId() == projectId) {
					attributes.remove();
				}
			}
			store.addHistory(projectId, user(), "Project '" + project.getProjectName() + "' deleted",
					ref(PROJECT_CLASS, projectId));
			store.save();
		}
	}

	@Override
	public boolean isUserAllowedToModifyProjects() {
		return getContext().hasRight(ServerSettings.RIGHT_MODIFY_PROJECTS);
	}

	@Override
	public ProjectAttribute getAttribute(long attributeId) {
		Store store = store();
		synchronized (store) {
			return store.getData().projectAttributes.get(attributeId);
		}
	}

	@Override
	public List<? extends ProjectAttribute> getAttributes(long projectId) {
		Store store = store();
		synchronized (store) {
			List<ProjectAttribute> result = new ArrayList<ProjectAttribute>();
			for (ProjectAttributeRecord<?> attribute : store.getData().projectAttributes.values()) {
				if (attribute.getProjectId() == projectId) {
					result.add(attribute);
				}
			}
			return result;
		}
	}

	@Override
	public StringAttributeTransferable createStringAttribute(long projectId, String name, String description,
			String value, String type, int flags) {
		return (StringAttributeTransferable) createAttribute(String.class, projectId, name, description, value, type,
				flags);
	}

	@Override
	public LongAttributeTransferable createLongAttribute(long projectId, String name, String description, Long value,
			String type, int flags) {
		return (LongAttributeTransferable) createAttribute(Long.class, projectId, name, description, value, type,
				flags);
	}

	@Override
	public DoubleAttributeTransferable createDoubleAttribute(long projectId, String name, String description,
			Double value, String type, int flags) {
		return (DoubleAttributeTransferable) createAttribute(Double.class, projectId, name, description, value, type,
				flags);
	}

	@Override
	public StringAttributeTransferable updateStringAttribute(long attributeId, String name, String description,
			String value, String type, long flags) {
		return (StringAttributeTransferable) updateAttribute(String.class, attributeId, name, description, value,
				type, flags);
	}

	@Override
	public LongAttributeTransferable updateLongAttribute(long attributeId, String name, String description, Long value,
			String type, long flags) {
		return (LongAttributeTransferable) updateAttribute(Long.class, attributeId, name, description, value, type,
				flags);
	}

	@Override
	public DoubleAttributeTransferable updateDoubleAttribute(long attributeId, String name, String description,
			Double value, String type, long flags) {
		return (DoubleAttributeTransferable) updateAttribute(Double.class, attributeId, name, description, value,
				type, flags);
	}

	@Override
	public void deleteAttribute(long attributeId) {
		Store store = store();
		synchronized (store) {
			ProjectAttributeRecord<?> attribute = store.getData().projectAttributes.remove(attributeId);
			if (attribute == null) {
				throw missing("project attribute", attributeId);
			}
			store.addHistory(attribute.getProjectId(), user(), "Project attribute '" + attribute.getName()
					+ "' deleted", ref(PROJECT_ATTRIBUTE_CLASS, attributeId), ref(PROJECT_CLASS, attribute.getProjectId()));
			store.save();
		}
	}

	private ProjectAttribute createAttribute(Class<?> valueType, long projectId, String name, String description,
			Object value, String type, long flags) {
		Store store = store();
		synchronized (store) {
			getProject(store, projectId);
			long now = System.currentTimeMillis();
			ProjectAttributeRecord<?> attribute = ProjectAttributeRecord.create(valueType, store.nextId(), projectId,
					name, description, flags, type, value, now, now);
			store.getData().projectAttributes.put(attribute.getId(), attribute);
			store.addHistory(projectId, user(), "Project attribute '" + name + "' created",
					ref(PROJECT_ATTRIBUTE_CLASS, attribute.getId()), ref(PROJECT_CLASS, projectId));
			store.save();
			return attribute;
		}
	}

	private ProjectAttribute updateAttribute(Class<?> valueType, long attributeId, String name, String description,
			Object value, String type, long flags) {
		Store store = store();
		synchronized (store) {
			ProjectAttributeRecord<?> old = store.getData().projectAttributes.get(attributeId);
			if (old == null) {
				throw missing("project attribute", attributeId);
			}
			ProjectAttributeRecord<?> attribute = ProjectAttributeRecord.create(valueType, attributeId,
					old.getProjectId(), name, description, flags, type, value, old.getCreationDate(),
					System.currentTimeMillis());
			store.getData().projectAttributes.put(attributeId, attribute);
			store.addHistory(old.getProjectId(), user(), "Project attribute '" + name + "' changed",
					ref(PROJECT_ATTRIBUTE_CLASS, attributeId), ref(PROJECT_CLASS, old.getProjectId()));
			store.save();
			return attribute;
		}
	}
}
