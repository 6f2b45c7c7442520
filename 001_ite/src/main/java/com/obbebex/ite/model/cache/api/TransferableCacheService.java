package com.obbebex.ite.model.cache.api;

import com.obbebex.ite.model.project.api.Project;
import com.obbebex.ite.versioning.server.api.VersionTransferable;

import java.io.Serializable;

/**
 * Hands out the caches of a project. A cache closed with close or closeCaches can be obtained
 * again through the get methods, and deleteCaches removes all of a project's caches. The given
 * Deserializer is what turns stored bytes back into objects of the requested class.
 */
public interface TransferableCacheService {
    
	/**
	 * Name of the system property that selects whether caches are held
	 * only in memory.
	 */
	String ONLY_IN_MEMORY_PROPERTY = "com.obbebex.ite.transcache.inmemory"; //$NON-NLS-1$
	
	/**
	 * Get a Transferable Cache of a project. 
	 * 
	 * @param project to which a transferable cache is associated
	 * @param transferableClass specifies the class of the objects inside the cache
	 * @param deserializer can deserialize an image to an object
	 * @return a TransferableCache for a project
	 */
	public <T extends Serializable> TransferableCache<T> getTransferableCache(Project project, Class<T> transferableClass, Deserializer deserializer);
	
	/**
	 * Get a Version Transferable Cache of a project. 
	 * 
	 * @param project to which a transferable cache is associated
	 * @param transferableClass specifies the class of the objects inside the cache
	 * @param deserializer can deserialize an image to an object
	 * @return a VersionTransferableCache for a project
	 */
	public <T extends VersionTransferable> VersionTransferableCache<T> getVersionTransferableCache(Project project, Class<T> transferableClass, Deserializer deserializer);
	
	
	/**
	 * Close all previously opened caches that belong to project. 
	 * 
	 * @param project whose caches are closed
	 */
	public void closeCaches(Project project);
	
	
	/**
	 * Delete all caches that belong to a project.
	 * 
	 * @param project whose caches should be deleted
	 */
	public void deleteCaches(Project project);

}
