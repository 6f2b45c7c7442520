/*
 * Chooses, per project, the structure persistence that backs its model and where its database
 * lives. A project map built at construction holds the persistences, and its factory calls
 * createPersistence to build an entry; getPersistence only asks that map. A system property
 * switches newly created persistences to the in-memory variant. Otherwise a Derby-backed
 * persistence is opened on a location derived from the project.
 */
package com.obbebex.ite.model.document.impl;

import com.obbebex.ite.common.util.ParameterCheck;
import com.obbebex.ite.model.cache.impl.DerbyAccess;
import com.obbebex.ite.model.common.api.service.ServiceLookup;
import com.obbebex.ite.model.common.api.service.WorkspaceLocationService;
import com.obbebex.ite.model.document.util.StructurePersistence;
import com.obbebex.ite.model.document.util.StructurePersistenceService;
import com.obbebex.ite.model.project.api.Project;
import com.obbebex.ite.model.project.api.ProjectPersistence;
import com.obbebex.ite.model.project.api.ProjectService;
import com.obbebex.ite.model.project.util.ProjectMap;
import com.obbebex.ite.model.project.util.ProjectMapFactory;
import com.obbebex.ite.model.server.api.ServerConnection;
import com.obbebex.ite.model.server.api.ServerService;

import java.io.File;

import javax.persistence.EntityManagerFactory;

public class StructurePersistenceServiceImpl implements StructurePersistenceService{

	/**
	 * Read on every call, so setting the property affects persistences created afterwards. A
	 * missing property, or any value other than "true" (case ignored), means false.
	 */
	private static boolean getOnlyInMemoryProperty() {
		String property = System.getProperty("com.obbebex.ite.persistence.inmemory");
		if (property != null) {
			return Boolean.parseBoolean(property);
		}
		return false;
	}

	private final ProjectMap<StructurePersistence> modelPersistenceMap;
	private final ServiceLookup serviceLookup;


    public StructurePersistenceServiceImpl(ServiceLookup serviceLookup) {
    	this.serviceLookup = ParameterCheck.checkNull(serviceLookup);
    	// The map must be built after serviceLookup is assigned, because createProjectMap passes
    	// that field to the factory.
    	modelPersistenceMap = createProjectMap();
	}

    private ProjectMap<StructurePersistence> createProjectMap() {
    	ProjectMap.ObjectFactory<StructurePersistence> factory = new ProjectMap.ObjectFactory<StructurePersistence>() {
    		@Override
    		public StructurePersistence create(Project project) {
    			return createPersistence(project);
    		};
    	};
    	return ProjectMapFactory.createProjectMap(serviceLookup, factory );
    }

    private ServerService getServerService() {
        return serviceLookup.getSafeService(ServerService.class);
    }

    private ProjectService getProjectService() {
    	return serviceLookup.getSafeService(ProjectService.class);
    }
    /**
     * A remote project gets a directory named from the open server connection and the project's
     * server id. For example, host h, port 8080 and server id 5 give "db_h_8080_id5". It goes
     * under the model workspace, or is a relative path when there is no workspace. With no open
     * connection this throws IllegalStateException. A local project uses an "itedb" directory
     * inside its project location.
     */
    private File getIdentifier(Project project) {
		ProjectPersistence persistenceType = project.getPersistence();
		if (persistenceType == ProjectPersistence.REMOTE) {
			//server based
			ServerService serverService = getServerService();
			ServerConnection openConnection = serverService.getOpenConnection();
			if (openConnection == null) {
				throw new IllegalStateException("No open Server Connection.");
			}
			WorkspaceLocationService workspaceLocationService = serviceLookup.getSafeService(WorkspaceLocationService.class);
			File modelWorkspace = workspaceLocationService.getModelWorkspace();
			StringBuilder sb = new StringBuilder();
			sb.append("db").append("_");
			sb.append(openConnection.getHostName());
			sb.append("_");
			sb.append(openConnection.getHostPort());
			sb.append("_");
			sb.append("id");
			long projectId = getProjectService().getServerId(project);
			sb.append(projectId);
			if (modelWorkspace != null) {
				return new File(modelWorkspace, sb.toString());
			}
			return new File(sb.toString());
		}
		//local based
		File projectLocation = project.getProjectLocation();
		File identifier = new File(projectLocation, "itedb");
		return identifier;
	}

	protected StructurePersistence createPersistence(Project project) {
		if (getOnlyInMemoryProperty()) {
			return new InMemoryModelPersistence();
		}
		File identifier = getIdentifier(project);
		// Opens the entity manager factory on the derived location for the model entity class and
		// the "localpersistence" unit, then wraps it in the Derby persistence.
		EntityManagerFactory factory = DerbyAccess.initializeFactory(identifier, DerbyModelEntity.class, "localpersistence");
		return new DerbyModelPersistence(factory);
	}

	@Override
	public StructurePersistence getPersistence(Project project) {
		return modelPersistenceMap.get(project);
	}

}
