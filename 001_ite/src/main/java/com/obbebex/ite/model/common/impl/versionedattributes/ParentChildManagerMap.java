package com.obbebex.ite.model.common.impl.versionedattributes;

import java.util.HashMap;
import java.util.Map;

/**
 * Holds one ParentChildManager per projectId.
 */
public class ParentChildManagerMap {

    /**
     * Created on first use by getManager or closeProject. No synchronization is done here.
     */
    private static ParentChildManagerMap instance = null;

    private final Map<Long, ParentChildManager> managerMap = new HashMap<Long, ParentChildManager>();

    private ParentChildManagerMap() {
        // just for singleton
    }

    private ParentChildManager createManager() {
        final ParentChildManager parentChildManager = new ParentChildManager();
        return parentChildManager;
    }

    /**
     * get the singleton of the map
     */
    private static ParentChildManagerMap getInstance() {
        if (instance == null) {
            instance = new ParentChildManagerMap();
        }
        return instance;
    }

    /**
     * frees the manager for the project.
     */
    protected void close(final long projectId) {
        // After closing, the next getManager call creates a new empty manager. Attributes that
        // already cached the old manager keep using it.
        managerMap.remove(Long.valueOf(projectId));
    }

    protected ParentChildManager get(final long projectId) {
        // One manager per project, created on the first request.
        ParentChildManager manager = managerMap.get(projectId);
        if(manager == null) {
            manager = createManager();
            managerMap.put(projectId, manager);
        }
        return manager;
    }

    /**
     * Returns the manager of the project, creating it if none is known yet.
     */
    public static ParentChildManager getManager(final long projectId) {
        return getInstance().get(projectId);
    }

    public static void closeProject(final long projectId) {
        getInstance().close(projectId);
    }

}
