package com.obbebex.ite.model.cache.api;

import java.io.Serializable;
import java.util.Map;
import java.util.Set;

/**
 * This Interface can be implemented by any cache with transferable objects.
 * It ensures a commonly structured set of operations to the cache and its
 * inherent knowledge of timestamps.
 * 
 *
 * @param <T> type of transferable items
 */
public interface TransferableCache<T extends Serializable> {
	
	/**
	 * Returns the element class as passed to TransferableCacheService.getTransferableCache.
	 * Elements here have one id and one timestamp each, with no versions or outlinks, unlike
	 * VersionTransferableCache.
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
	 * After this operation, the cache can be re-opened with getTransferableCache 
	 * from TransferableCacheService.
	 */
	public void close();
	

	///////////////////////////////////////////////////////////////////
	// MODIFYING OPERATIONS
	///////////////////////////////////////////////////////////////////
	
	/**
	 * Add an element to the cache with specified timestamp
	 * 
	 * @param id of the element
	 * @param element 
	 * @param timestamp of the element
	 */
	public void store(long id, T element, long timestamp);
	
	/**
	 * Add several elements to the cache and specified timestamps for each object
	 * 
	 * @param elements a map of elements with their ids
	 * @param timestamps a map of timestamps with the corresponding ids 
	 */
	public void store(Map<Long, T> elements, Map<Long, Long> timestamps);

	/**
	 * Delete an element with the given id
	 * 
	 * @param id
	 */
	public void delete(long id);
	
	/**
	 * Delete several elements with the given ids
	 * 
	 * @param ids of elements
	 */
	public void delete(Set<Long> ids);
	
	/**
	 * Delete all elements 
	 */
	public void deleteAll();
	
	
	///////////////////////////////////////////////////////////////////
	// OPERATIONS FOR LOADING CACHE
	///////////////////////////////////////////////////////////////////
	

	/**
	 * checks if the cache contains a element for the given id
	 * 
	 * @param id of the element
	 * @return true when the cache contains the element
	 */
	public boolean containsId(long id);

	/**
	 * checks if the cache contains the element for the given ids
	 * 
	 * @param ids of the elements
	 * @return set of all ids that are contained inside the cache
	 */
	public Set<Long> containsIds(Set<Long> ids);
	
	/**
	 * load an element from cache by its id
	 * 
	 * @param id of the element
	 * @return the element that corresponds to the given id
	 */
	public T load(long id);
	
	/**
	 * load elements from cache by its ids
	 * 
	 * @param ids of the elements
	 * @return a map with all found elements
	 */
	public Map<Long, T> load(Set<Long> ids);
	
	/**
	 * load all elements from cache
	 * 
	 * @return a map with all elements
	 */
	public Map<Long, T> loadAll();

	/**
	 * get all ids from cache
	 * 
	 * @return a set with all ids
	 */
	public Set<Long> getAllIds();

	/**
	 * Return all element ids with their timestamps
	 * 
	 * @return a map of element ids with their timestamps
	 */
	public Map<Long, Long> getAllIdsAndTimestamps();

	/**
	 * get the largest timestamp of all elements from cache
	 * 
	 * @return the largest timestamp
	 */
	public Long getLargestTimestamp();

	/**
	 * get the timestamp of the element with a specified id
	 * 
	 * @param id of the element
	 * @return the timestamp of this element
	 */
	public Long getTimestamp(Long id);
	
	/**
	 * get timestamps of all given elements
	 * 
	 * @param ids of elements
	 * @return a map of timestamps with ids of the elements
	 */
	public Map<Long, Long> getTimestamps(Set<Long> ids);

}
