/*
 * Keeps a two-way registry between project type classes and string type ids. Registration fills
 * both maps, lookups by type go through the type's runtime class, and lookups by id fall back to
 * an InvalidProjectType, never failing for an unknown id.
 */
package com.obbebex.ite.model.project.logic;

import com.obbebex.ite.model.project.api.ProjectType;
import com.obbebex.ite.model.project.api.ProjectTypeService;
import com.obbebex.ite.util.LogHelper;

import java.util.HashMap;
import java.util.Map;

import org.slf4j.Logger;

/**
 * Manages the registration of Project type IDs and retrieves them.
 */
public class ProjectTypeServiceImpl implements ProjectTypeService {
	
	/**
	 * Maps Class to the associated Project Type ID.
	 */
	private final Map<Class<?>, String> projectTypeIdMap = new HashMap<Class<?>, String>();
	
	/**
	 * Maps Project Type ID to the associated Project Type.
	 */
	private final Map<String, ProjectType> idProjectTypeMap = new HashMap<String, ProjectType>();
	
	private static final Logger logger = LogHelper.getLogger();
	
	public ProjectTypeServiceImpl() {
		super();
		
		logger.trace(ProjectTypeServiceImpl.class.getName() + " created");
	}
	
	/**
	 * @see com.obbebex.ite.model.project.api.ProjectTypeService#registerProjectTypeId(com.obbebex.ite.model.project.api.ProjectType,
	 *      java.lang.String)
	 */
	public void registerProjectTypeId(final ProjectType type, final String typeId) {
		if (type == null || typeId == null) {
			final IllegalArgumentException illegalArgumentException = new IllegalArgumentException("Argument is null.");
			logger.error("", illegalArgumentException);
			throw illegalArgumentException;
		}
		
		// Keyed by class, so all instances of one class share one id. Registering the same class
		// again with a new id replaces its id, but the old id still maps to the earlier type in
		// the second map.
		this.projectTypeIdMap.put(type.getClass(), typeId);
		this.idProjectTypeMap.put(typeId, type);
	}
	
	/**
	 * @see com.obbebex.ite.model.project.api.ProjectTypeService#getProjectTypeId(com.obbebex.ite.model.project.api.ProjectType)
	 */
	public String getProjectTypeId(final ProjectType type) {
		if (type == null) {
			final IllegalArgumentException illegalArgumentException = new IllegalArgumentException(
					"Argument type is null.");
			logger.error("", illegalArgumentException);
			throw illegalArgumentException;
		}
		
		// A subclass of a registered type is not found unless it was registered itself.
		final String id = this.projectTypeIdMap.get(type.getClass());
		if (id != null) {
			return id;
		} else {
			final IllegalArgumentException illegalArgumentException = new IllegalArgumentException(
					"Unregistered Project Type: " + type);
			logger.error("", illegalArgumentException);
			throw illegalArgumentException;
		}
	}
	
	/**
	 * @see com.obbebex.ite.model.project.api.ProjectTypeService#getProjectType(java.lang.String)
	 */
	public ProjectType getProjectType(final String typeId) {
		if (typeId == null) {
			final IllegalArgumentException illegalArgumentException = new IllegalArgumentException(
					"Argument typeId is null.");
			logger.error("", illegalArgumentException);
			throw illegalArgumentException;
		}
		
		final ProjectType projectType = this.idProjectTypeMap.get(typeId);
		if (projectType != null) {
			return projectType;
		} else {
			// An unknown id yields an InvalidProjectType carrying that id, never null, so
			// RemoteProjectCache.createProject can still build an adapter for it.
			return new InvalidProjectType(typeId);
		}
	}
	
}
