package com.obbebex.ite.model.document.util;

import com.obbebex.ite.model.project.api.Project;

/**
 * Interface for provider for {@link StructurePersistence} implementations.
 */
public interface StructurePersistenceService {

    /**
     * Key of the in-memory-only switch; renaming this string changes which setting is looked up.
     */
    public static final String ONLY_IN_MEMORY_PROPERTY = "com.obbebex.ite.persistence.inmemory";

    /**
     * Get persistence implementation for given project.
     * 
     * @param project
     *            project
     * @return persistence implementation.
     */
    StructurePersistence getPersistence(Project project);
}
