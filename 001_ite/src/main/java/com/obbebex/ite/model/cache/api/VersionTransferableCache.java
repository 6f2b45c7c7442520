package com.obbebex.ite.model.cache.api;

import com.obbebex.ite.versioning.server.api.VersionMetaData;
import com.obbebex.ite.versioning.server.api.VersionTransferable;

import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * <p>This interface can be implemented by any cache that holds transferable objects.
 * It ensures a commonly structured set of caching operations to the cache and its inherent 
 * knowledge of outlinks, which is required for reading out which elements/versions are referenced 
 * by which versions. Moreover this interface ensures an inherent knowledge of timestamps.</p>
 * 
 *
 * @param <T> type of versioned transferable items
 */
public interface VersionTransferableCache<T extends VersionTransferable>{
    
	/**
	 * @return Class of Transferable Objects inside this cache
	 */
	public Class<T> getTransferableClass();
	
	/**
	 * checks whether the connection to the cache is open
	 * 
	 * @return true if the cache is open otherwise false
	 */
	public boolean isOpen();
	
	///////////////////////////////////////////////////////////////////
	// CLOSE CACHE
	///////////////////////////////////////////////////////////////////
	
	/**
	 * Closes the connection to the cache.
	 * After this operation, the cache can be re-opened with getVersionTransferableCache 
	 * from TransferableCacheService.
	 * 
	 * @see TransferableCacheService#getVersionTransferableCache(com.obbebex.ite.model.project.api.Project, Class, Deserializer)
	 */
	public void close();
	
	
	///////////////////////////////////////////////////////////////////
	// CACHE OUTLINK EXTENSIONS
	///////////////////////////////////////////////////////////////////
	
	/**
	 * Registers a new cache outlink extension at this transferablecache
	 * 
	 * @param cacheOutlinkExtension an extension that has to be registered at this cache
	 */
	void registerCacheOutlinkExtension(CacheOutlinkExtension<T> cacheOutlinkExtension);

	/**
	 * unregisters an extension from this transferablecache
	 * 
	 * @param cacheOutlinkExtension an extension that should be unregistered from this cache
	 */
	void unregisterCacheOutlinkExtension(CacheOutlinkExtension<T> cacheOutlinkExtension);

	/**
	 * @return list with all registered outlink extensions from this cache
	 */
	List<CacheOutlinkExtension<T>> getCacheOutlinkExtensions();
	

	
	///////////////////////////////////////////////////////////////////
	// MODIFYING OPERATIONS
	///////////////////////////////////////////////////////////////////
	
	/**
	 * Add a version to the cache. 
	 * 
	 * @param version
	 */
	public void store(T version);
	
	/**
	 * Add different versions to the cache. 
	 * 
	 * @param versions
	 */
	public void store(Collection<? extends T> versions);

	/**
	 * Delete a version by its id
	 * 
	 * @param versionId
	 */
	public void deleteVersion(long versionId);
	
	/**
	 * delete all versions of an element by its id
	 * 
	 * @param objectId - object of version, which has the same id 
	 */
	public void deleteElement(long objectId);
	
	/**
	 * Delete different versions by their ids
	 * 
	 * @param versionIds
	 */
	public void deleteVersions(Set<Long> versionIds);
	
	/**
	 * delete all versions of different elements by their ids
	 * 
	 * @param objectIds - object of version, which have the same ids 
	 */
	public void deleteElements(Set<Long> objectIds);
	
	/**
	 * Delete all versions 
	 */
	public void deleteAll();
	
	
	
	///////////////////////////////////////////////////////////////////
	// OPERATIONS FOR LOADING CACHE
	///////////////////////////////////////////////////////////////////
	
	/**
	 * checks which of the given versionIds the cache contains
	 * 
	 * @param versionIds
	 * @return set of the given versionIds contained inside the cache
	 */
	public Set<Long> containsVersionIds(Set<Long> versionIds);
	
	/**
	 * checks which of the given objectIds the cache contains
	 * 
	 * @param objectIds
	 * @return set of the given objectIds contained inside the cache
	 */
	public Set<Long> containsElementIds(Set<Long> objectIds);
	
	/**
	 * checks if the cache contains the versionId 
	 * 
	 * @param versionId
	 * @return true or false
	 */
	public boolean containsVersionId(long versionId);
	
	/**
	 * checks if the cache contains the objectId 
	 * 
	 * @param objectId
	 * @return true or false
	 */
	public boolean containsElementId(long objectId);
	
	/**
	 * load a version from cache by its id
	 * 
	 * @param versionId 
	 * @return a version that corresponds to the given versionId
	 */
	public T loadVersion(long versionId);
	
	
	/**
	 * load the newest versions of an element by its id
	 * 
	 * @param objectId - object of version, which has the same id 
	 * @return a latest version of an element that corresponds to the given id
	 */
	public T loadLatestVersion(long objectId);
	
	/**
	 * load a version of an element by its id and version number
	 * 
	 * @param objectId - object of version, which has the same id 
	 * @param versionNumber - a number of version that you want to load of a given object
	 * @return a version of an element that corresponds to the given id
	 */
	public T loadVersion(long objectId, int versionNumber);

	/**
	 * Get version numbers of an element
	 * 
	 * @param objectId - object of version, which has the same id
	 * @return a list of version numbers of the given element
	 */
	public List<Integer> getVersionNumbers(long objectId);

	/**
	 * Get version ids of an element
	 * 
	 * @param objectId - object of version, which has the same id
	 * @return a list of version ids of the given element 
	 */
	public List<Long> getVersionIds(long objectId);
	
	/**
	 * Get a version number of one version
	 * 
	 * @param versionId of which you want to get a version number
	 * @return a number of version
	 */
	public Integer getVersionNumber(long versionId);

	/**
	 * load different versions from cache by their ids
	 * 
	 * @param versionIds 
	 * @return a map with the versions that correspond to the given ids of versions
	 */
	public Map<Long, T> loadVersions(Set<Long> versionIds);
	
	/**
	 * load all versions of an element by the element id
	 *
	 * @param objectId - a id of an element, which has a versions that you want to get
	 * @return a map with different versions of an element which has a given objectId
	 */
	public Map<Long, T> loadVersions(long objectId);
	
	/**
	 * load all versions from cache
	 * 
	 * @return a map with all available versions
	 */
	public Map<Long, T> loadAllVersions();

	
	/**
	 * get all versionIds
	 * 
	 * @return a set with all versionIds of all versions
	 */
	public Set<Long> getAllVersionIds();
	
	/**
	 * get all objectIds
	 * 
	 * @return a set with all objectIds of all elements 
	 */
	public Set<Long> getAllElementIds();
	
	/**
	 * get the timestamp of a version with a specified versionId
	 * 
	 * @param versionId
	 * @return timestamp of a version 
	 */
	public Long getVersionTimestamp(long versionId);
	
	/**
	 * get the largest timestamp of all versions
	 * 
	 * @return the largest timestamp
	 */
	public Long getLargestTimestamp();

	/**
	 * Return all versionIds of all versions with element ids in Map
	 * 
	 * @return a map of objectIds with their versionIds
	 */
	public Map<Long, Long> getAllVersionAndElementIds();
	
	/**
	 * Return all versionIds of all versions with timestamps in Map
	 * 
	 * @return a map of version timestamps with their versionIds
	 */
	public Map<Long, Long> getAllVersionIdsAndTimestamps();
	
	/**
	 * Return all versionIds of all versions with version numbers
	 * 
	 * @return a map of versionNumbers with their versionIds
	 */
	public Map<Long, Integer> getAllVersionIdsAndNumbers();
	
	/**
	 * Return the given versionIds with their timestamps
	 * 
	 * @param versionIds
	 * @return a map of timestamps with their versionIds
	 */
	public Map<Long, Long> getVersionTimestamps(Set<Long> versionIds);
	
	
	/**
	 * Gets the Version-MetaData for all Versions of an Element (Object) of Element resp. one of its versions
	 * 
	 * @param objectId of the Element resp. one of its versions
	 * @return list of VersionMetaData (one per version) of all versions of the given element resp. version
	 */
	public List<VersionMetaData> getVersionMetaDataList(long objectId);
	
	/**
	 * Gets the Version-MetaData for one version of a given id
	 * 
	 * @param versionId of the version
	 * @return the version-metaData belonging to the given id 
	 */
	public VersionMetaData getVersionMetaData(long versionId);
	
	
	/**
	 * Gets the object ids (Element ids) and version numbers for all versions with a given versionId
	 * 
	 * @param versionId of the version for which you want to get the belonged object id
	 * @return a map of version numbers with their belonged object ids
	 */
	public Map<Integer, Long> getVersionNumbersAndIds(long versionId);
	
	/**
	 * Gets the object id belonged to a given versionId
	 * 
	 * @param versionId of the version for which you want to get the belonged object id
	 * @return an object Ids of a version
	 */
	public Long getElementId(long versionId);
	
	
	/**
	 * Find the versionId for one version of with a given object id and number
	 * 
	 * @param objectId of Element of which a version has to be found
	 * @param versionNumber of a version that you want to load
	 * @return ids of a version
	 */
	public Long getVersionId(long objectId, int versionNumber);
	
	/**
	 * load all latest versions from cache
	 * 
	 * @return a map with all latest versions
	 */
	public Map<Long, T> loadAllLatestVersions();
	
	/**
	 * get set with versionIds of all latest versions
	 * 
	 * @return Set with ids of the latest versions
	 */
	public Set<Long> getLatestVersionIds();
	
	///////////////////////////////////////////////////////////////////
	// OPERATIONS FOR OUTLINKS
	///////////////////////////////////////////////////////////////////
	
	public Set<Long> resolveOutlinkVersionIds(String outlinkType, long id);
	
	/**
	 * The outlinkType is the string an extension returns from getOutlinkType, the same identifier
	 * used in VersionMetaData. This variant returns the linked element ids rather than version
	 * ids.
	 */
	public Set<Long> resolveOutlinkElementIds(String outlinkType, long id);
	
	/**
	 * Same lookup as the two methods above, but it returns the linked ids as a map of id pairs
	 * instead of a single set.
	 */
	public Map<Long, Long> resolveOutlinkIds(String outlinkType, long id);
	
	/**
	 * Outlinks of every type at once. The outer key is the outlink type string, and the inner map
	 * goes from a source id to the ids it links to.
	 */
	public Map<String, Map<Long, Set<Long>>> resolveAllOutlinks();
	
	/**
	 * Same as resolveAllOutlinks, but restricted to one outlink type, keyed by source id.
	 */
	public Map<Long, Set<Long>> resolveAllOutlinks(String outlinkType);

}
