/*
 * Keeps objects and their timestamps in memory, in two HashMaps keyed by the same id, as a
 * TransferableCache that needs no database. Single-id methods act on both maps together, and the
 * set and all-entries methods build their results from them. The open flag is changed only by
 * close and read only by isOpen; stored data stays and every method keeps working after close.
 */
package com.obbebex.ite.model.cache.impl;

import com.obbebex.ite.model.cache.api.TransferableCache;

import java.io.Serializable;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class InMemoryTransferableCache<T extends Serializable> implements TransferableCache<T> {

	private final Class<T> transferableClass;

	private final Map<Long, T> transferableMap;

	private final Map<Long, Long> timestampMap;

	/**
	 * Starts true and only close sets it false.
	 */
	private boolean open;

	public InMemoryTransferableCache(Class<T> transferableClass) {
		this.transferableClass = transferableClass;
		this.transferableMap = new HashMap<Long, T>();
		this.timestampMap = new HashMap<Long, Long>();
		this.open = true;
	}

	@Override
	public Class<T> getTransferableClass() {
		return transferableClass;
	}

	@Override
	public boolean isOpen() {
		return open;
	}

	@Override
	public void close() {
		open = false;
	}

	@Override
	public void store(long id, T transferable, long timestamp) {
		transferableMap.put(id, transferable);
		timestampMap.put(id, timestamp);
	}

	/**
	 * Copies both maps as given; each id in transferableMap is expected to have its timestamp in
	 * timestampMap.
	 */
	@Override
	public void store(Map<Long, T> transferableMap, Map<Long, Long> timestampMap) {
		this.transferableMap.putAll(transferableMap);
		this.timestampMap.putAll(timestampMap);
	}

	@Override
	public void delete(long id) {
		transferableMap.remove(id);
		timestampMap.remove(id);
	}

	@Override
	public void delete(Set<Long> idSet) {
		for (Long id : idSet) {
			delete(id.longValue());
		}
	}

	@Override
	public void deleteAll() {
		transferableMap.clear();
		timestampMap.clear();
	}

	@Override
	public boolean containsId(long id) {
		return transferableMap.containsKey(id);
	}

	@Override
	public Set<Long> containsIds(Set<Long> idSet) {
		Set<Long> resultSet = new HashSet<Long>();
		for (Long id : idSet) {
			if (transferableMap.containsKey(id)) {
				resultSet.add(id);
			}
		}
		return resultSet;
	}

	@Override
	public T load(long id) {
		return transferableMap.get(id);
	}

	/**
	 * Every requested id gets an entry, so an id that is not stored maps to null.
	 */
	@Override
	public Map<Long, T> load(Set<Long> idSet) {
		Map<Long, T> resultMap = new HashMap<Long, T>();
		for (Long id : idSet) {
			resultMap.put(id, transferableMap.get(id));
		}
		return resultMap;
	}

	/**
	 * Returns copies, so changes to the result do not affect the cache; the same holds for
	 * getAllIds and getAllIdsAndTimestamps.
	 */
	@Override
	public Map<Long, T> loadAll() {
		return new HashMap<Long, T>(transferableMap);
	}

	@Override
	public Set<Long> getAllIds() {
		return new HashSet<Long>(transferableMap.keySet());
	}

	@Override
	public Map<Long, Long> getAllIdsAndTimestamps() {
		return new HashMap<Long, Long>(timestampMap);
	}

	/**
	 * Returns null when no timestamp is stored; for stored timestamps {1:5, 2:9} it returns 9.
	 */
	@Override
	public Long getLargestTimestamp() {
		Long maxTimestamp = null;
		for (Long timestamp : timestampMap.values()) {
			if (maxTimestamp == null) {
				maxTimestamp = timestamp;
			} else {
				maxTimestamp = Math.max(maxTimestamp, timestamp);
			}
		}
		return maxTimestamp;
	}

	@Override
	public Long getTimestamp(Long id) {
		return timestampMap.get(id);
	}

	/**
	 * As in load(Set), ids that are not stored map to null in the result.
	 */
	@Override
	public Map<Long, Long> getTimestamps(Set<Long> idSet) {
		Map<Long, Long> resultMap = new HashMap<Long, Long>();
		for (Long id : idSet) {
			resultMap.put(id, timestampMap.get(id));
		}
		return resultMap;
	}

}
