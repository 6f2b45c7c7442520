/*
 * Stores serialized objects of one class as TransferableEntity rows, grouped under a
 * TransferableClassEntity row named after that class, in a JPA store reached through the given
 * factory. Each public method opens its own EntityManager and closes it in finally, and writes run
 * inside transactions on that manager. The class row is found by name once and its id is then
 * cached in transferableClassId, which deleteAll resets. Reads decode bytes with the supplied
 * Deserializer or SerializeHelper; rows whose bytes fail with an IOException are deleted during
 * the read. close closes the shared factory, which ends every later call.
 */
package com.obbebex.ite.model.cache.impl;

import com.obbebex.ite.common.util.SetHelper;
import com.obbebex.ite.model.cache.api.Deserializer;
import com.obbebex.ite.model.cache.api.TransferableCache;
import com.obbebex.ite.util.LogHelper;

import java.io.IOException;
import java.io.Serializable;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.persistence.EntityManager;
import javax.persistence.EntityManagerFactory;

import org.slf4j.Logger;

public class DerbyTransferableCache<T extends Serializable> implements TransferableCache<T> {

	private static final Logger logger=LogHelper.getLogger();
	
	private final EntityManagerFactory factory;

	private final Class<T> transferableClass;

	/**
	 * May be null; deserialize then falls back to SerializeHelper.
	 */
	private final Deserializer deserializer;
	
	/**
	 * Id of the class row, cached once found in the database; null until then.
	 */
	private Long transferableClassId;
	
	/**
	 * Only factory and transferableClass are required; a null deserializer is accepted.
	 */
	public DerbyTransferableCache(EntityManagerFactory factory, Class<T> transferableClass, Deserializer deserializer) {
		if (factory == null || transferableClass == null) {
			throw new NullPointerException();
		}
		this.factory = factory;
		this.transferableClass = transferableClass;
		this.deserializer = deserializer;
		transferableClassId = null;
	}

	/**
	 * Closing the factory ends this cache; later calls that create an EntityManager will fail.
	 */
	@Override
	public void close() {
		logger.trace("close "+toString());
		if (factory.isOpen()) {
			factory.close();
		}
	}

	/**
	 * Looks up by primary key alone, without comparing the class row, so an id stored by another
	 * class's cache in the same database also counts.
	 */
	@Override
	public boolean containsId(long id) {
		logger.trace("containsId("+id+") "+toString());
		EntityManager entityManager = factory.createEntityManager();
		try {
			TransferableEntity entity = entityManager.find(TransferableEntity.class, id);
			return entity != null;
		} finally {
			entityManager.close();
		}
	}

	/**
	 * Reads every id stored under this class and returns those also in idSet; ids not stored are
	 * left out.
	 */
	@Override
	public Set<Long> containsIds(Set<Long> idSet) {
		logger.trace("containsIds("+idSet+") "+toString());
		EntityManager entityManager = factory.createEntityManager();
		try {
			TransferableClassEntity classEntity = getTransferableClassEntity(entityManager);
			List<Long> idList = TransferableEntity.findAllIds(entityManager, classEntity);
			HashSet<Long> allSet = new HashSet<Long>(idList);
			return SetHelper.containedInBoth(idSet, allSet);
		} finally {
			entityManager.close();
		}
	}

	/**
	 * The transaction starts only when the row exists, so deleting an unknown id writes nothing.
	 */
	@Override
	public void delete(long id) {
		logger.trace("delete("+id+") "+toString());
		EntityManager entityManager = factory.createEntityManager();
		try {
			TransferableEntity entity = entityManager.find(TransferableEntity.class, id);
			if (entity != null) {
				entityManager.getTransaction().begin();
				entityManager.remove(entity);
				entityManager.getTransaction().commit();
			}
		} finally {
			entityManager.close();
		}
	}

	/**
	 * All removals happen in one transaction and unknown ids are skipped.
	 */
	@Override
	public void delete(Set<Long> idSet) {
		logger.trace("delete("+idSet+") "+toString());
		EntityManager entityManager = factory.createEntityManager();
		try {
			entityManager.getTransaction().begin();
			for (Long id : idSet) {
				TransferableEntity entity = entityManager.find(TransferableEntity.class, id);
				if (entity != null) {
					entityManager.remove(entity);
				}
			}
			entityManager.getTransaction().commit();
		} finally {
			entityManager.close();
		}
	}

	/**
	 * Removes every row of this class and the class row itself in one transaction; nothing happens
	 * if the class row does not exist yet.
	 */
	@Override
	public void deleteAll() {
		logger.trace("deleteAll "+toString());
		EntityManager entityManager = factory.createEntityManager();
		try {
			TransferableClassEntity classEntity = getTransferableClassEntity(entityManager);
			if (classEntity != null) {
				entityManager.getTransaction().begin();
				TransferableEntity.deleteAll(entityManager, classEntity);
				entityManager.remove(classEntity);
				entityManager.getTransaction().commit();
				// The cached id points to a removed row now, so it is cleared and the next lookup
				// searches by name again.
				transferableClassId = null;
			}
		} finally {
			entityManager.close();
		}
	}

	@Override
	public Set<Long> getAllIds() {
		logger.trace("getAllIds "+toString());
		EntityManager entityManager = factory.createEntityManager();
		try {
			TransferableClassEntity classEntity = getTransferableClassEntity(entityManager);
			List<Long> idList = TransferableEntity.findAllIds(entityManager, classEntity);
			return new HashSet<Long>(idList);
		} finally {
			entityManager.close();
		}
	}

	@Override
	public Map<Long, Long> getAllIdsAndTimestamps() {
		logger.trace("getAllIdsAndTimestamps "+toString());
		EntityManager entityManager = factory.createEntityManager();
		try {
			TransferableClassEntity classEntity = getTransferableClassEntity(entityManager);
			return TransferableEntity.findAllIdsAndTimestamp(entityManager, classEntity);
		} finally {
			entityManager.close();
		}
	}

	/**
	 * The result comes straight from TransferableEntity.findLargestTimestamp for this class's row.
	 */
	@Override
	public Long getLargestTimestamp() {
		logger.trace("getLargestTimestamp "+toString());
		EntityManager entityManager = factory.createEntityManager();
		try {
			TransferableClassEntity classEntity = getTransferableClassEntity(entityManager);
			return TransferableEntity.findLargestTimestamp(entityManager, classEntity);
		} finally {
			entityManager.close();
		}
	}

	/**
	 * Returns null for an unknown id; like containsId it looks up by primary key without checking
	 * the class.
	 */
	@Override
	public Long getTimestamp(Long id) {
		logger.trace("getTimestamp("+id+") "+toString());
		EntityManager entityManager = factory.createEntityManager();
		try {
			TransferableEntity entity = entityManager.find(TransferableEntity.class, id);
			if (entity == null) {
				return null;
			} else {
				return entity.getTimestamp();
			}
		} finally {
			entityManager.close();
		}
	}

	/**
	 * Loads all id/timestamp pairs of the class and keeps those in idSet, so ids not stored are
	 * absent rather than mapped to null; for idSet {1, 5} and stored {1:10, 2:20} the result is
	 * {1:10}.
	 */
	@Override
	public Map<Long, Long> getTimestamps(Set<Long> idSet) {
		logger.trace("getTimestamps("+idSet+") "+toString());
		EntityManager entityManager = factory.createEntityManager();
		try {
			TransferableClassEntity classEntity = getTransferableClassEntity(entityManager);
			Map<Long, Long> map = TransferableEntity.findAllIdsAndTimestamp(entityManager, classEntity);
			HashMap<Long, Long> resultMap = new HashMap<Long, Long>();
			for (Long id : SetHelper.containedInBoth(idSet, map.keySet())) {
				Long timestamp = map.get(id);
				resultMap.put(id, timestamp);
			}
			return resultMap;
		} finally {
			entityManager.close();
		}
	}

	@Override
	public Class<T> getTransferableClass() {
		return transferableClass;
	}

	@Override
	public boolean isOpen() {
		logger.trace("isOpen "+toString());
		return factory.isOpen();
	}

	/**
	 * An IOException while decoding deletes the row and returns null, so a row that cannot be read
	 * is dropped from the cache; a value of another type makes cast throw ClassCastException,
	 * which is not caught here.
	 */
	@SuppressWarnings("unchecked")
	@Override
	public T load(long id) {
		logger.trace("load("+id+") "+toString());
		EntityManager entityManager = factory.createEntityManager();
		try {
			TransferableEntity entity = entityManager.find(TransferableEntity.class, id);
			if (entity == null) {
				return null;
			}
			try {
				byte[] byteArray = entity.getContent();
				Serializable serializable = deserialize(byteArray);
				return (T) transferableClass.cast(serializable);
			} catch (IOException e) {
				entityManager.getTransaction().begin();
				entityManager.remove(entity);
				entityManager.getTransaction().commit();
				return null;
			}
		} finally {
			entityManager.close();
		}
	}

	/**
	 * A supplied deserializer takes precedence; otherwise SerializeHelper decodes the bytes.
	 */
	private Serializable deserialize(byte[] byteArray) throws IOException {
		if (deserializer != null) {
			return deserializer.deserialize(byteArray);
		} else {
			return SerializeHelper.deserialize(byteArray);
		}
	}

	/**
	 * Ids with no row are left out of the result; rows that fail to decode are collected and
	 * removed together after the loop, in one transaction.
	 */
	@SuppressWarnings("unchecked")
	@Override
	public Map<Long, T> load(Set<Long> idSet) {
		if (idSet == null) {
			throw new NullPointerException();
		}
		logger.trace("load("+idSet+") "+toString());
		EntityManager entityManager = factory.createEntityManager();
		try {
			Set<TransferableEntity> failedSet = new HashSet<TransferableEntity>();
			Map<Long, T> map = new HashMap<Long, T>();
			for (Long id : idSet) {
				TransferableEntity entity = entityManager.find(TransferableEntity.class, id);
				if (entity != null) {
					try {
						byte[] byteArray = entity.getContent();
						Serializable serializable = deserialize(byteArray);
						T t = transferableClass.cast(serializable);
						map.put(id, t);
					} catch (IOException e) {
						failedSet.add(entity);
					}
				}
			}
			// Removal waits until every id is read so that one transaction covers all failed rows.
			if (!failedSet.isEmpty()) {
				entityManager.getTransaction().begin();
				for (TransferableEntity entity : failedSet) {
					entityManager.remove(entity);
				}
				entityManager.getTransaction().commit();
			}
			return map;
		} finally {
			entityManager.close();
		}
	}

	/**
	 * Ids come from this class's row, then each row is read by id; decoding failures are handled
	 * as in load(Set).
	 */
	@SuppressWarnings("unchecked")
	@Override
	public Map<Long, T> loadAll() {
		logger.trace("loadAll "+toString());
		EntityManager entityManager = factory.createEntityManager();
		try {
			Set<TransferableEntity> failedSet = new HashSet<TransferableEntity>();
			Map<Long, T> map = new HashMap<Long, T>();
			TransferableClassEntity classEntity = getTransferableClassEntity(entityManager);
			List<Long> idList = TransferableEntity.findAllIds(entityManager, classEntity);
			for (Long id : idList) {
				TransferableEntity entity = entityManager.find(TransferableEntity.class, id);
				if (entity != null) {
					try {
						byte[] byteArray = entity.getContent();
						Serializable serializable = deserialize(byteArray);
						T t = (T) transferableClass.cast(serializable);
						map.put(id, t);
					} catch (IOException e) {
						failedSet.add(entity);
					}
				}
			}
			if (!failedSet.isEmpty()) {
				entityManager.getTransaction().begin();
				for (TransferableEntity entity : failedSet) {
					entityManager.remove(entity);
				}
				entityManager.getTransaction().commit();
			}
			return map;
		} finally {
			entityManager.close();
		}
	}

	/**
	 * Serialization always uses SerializeHelper, even when a deserializer was supplied; an
	 * IOException is rethrown as RuntimeException. The class row is looked up inside the
	 * transaction so that it can be created on first store.
	 */
	@Override
	public void store(long id, T transferable, long timestamp) {
		logger.trace("store("+id+") "+toString());
		EntityManager entityManager = factory.createEntityManager();
		try {
			entityManager.getTransaction().begin();
			byte[] byteArray;
			try {
				byteArray = SerializeHelper.serialize(transferable);
			} catch (IOException e) {
				throw new RuntimeException(e);
			}
			TransferableClassEntity classEntity = getTransferableClassEntity(entityManager);
			storeEntity(entityManager, classEntity, id, byteArray, timestamp);
			entityManager.getTransaction().commit();
		} finally {
			entityManager.close();
		}
	}

	/**
	 * Persists a new entity for the id, or updates the content and timestamp of the existing one.
	 */
	private void storeEntity(EntityManager entityManager, TransferableClassEntity classEntity, long id,
			byte[] byteArray, long timestamp) {
		// Entities and the class row come from the same EntityManager, so a matching class row is
		// the same managed instance and is compared by reference; a row with this id under another
		// class is refused.
		TransferableEntity entity = entityManager.find(TransferableEntity.class, id);
		if (entity == null) {
			entity = new TransferableEntity(id, classEntity, byteArray, timestamp);
			entityManager.persist(entity);
		} else {
			if (entity.getTransferableClass() != classEntity) {
				String msg = "There is a entity with same id but different transferable class.";
				throw new IllegalStateException(msg);
			}
			entity.setContent(byteArray);
			entity.setTimestamp(timestamp);
		}
	}

	/**
	 * Every id is checked for a timestamp before a manager opens, so a missing one writes nothing;
	 * for ids {1, 2} with timestamps {1:10} it throws for id 2 before any store.
	 */
	@Override
	public void store(Map<Long, T> transferableMap, Map<Long, Long> timestampMap) {
		logger.trace("store(count="+transferableMap.size()+") "+toString());
		for (Long id : transferableMap.keySet()) {
			if (timestampMap.get(id) == null) {
				throw new IllegalArgumentException("Missing timestamp for id " + id);
			}
		}
		EntityManager entityManager = factory.createEntityManager();
		try {
			entityManager.getTransaction().begin();
			TransferableClassEntity classEntity = getTransferableClassEntity(entityManager);
			for (Map.Entry<Long, T> entry : transferableMap.entrySet()) {
				Long id = entry.getKey();
				T transferable = entry.getValue();
				Long timestamp = timestampMap.get(id);
				byte[] byteArray;
				try {
					byteArray = SerializeHelper.serialize(transferable);
				} catch (IOException e) {
					throw new RuntimeException(e);
				}
				// Every entry is stored in one transaction; as in the single store, existing ids
				// are updated.
				storeEntity(entityManager, classEntity, id, byteArray, timestamp);
			}
			entityManager.getTransaction().commit();
		} finally {
			entityManager.close();
		}
	}

	@Override
	public String toString() {
		return new StringBuilder().append("TransferableCache ").append(transferableClass.getSimpleName()).toString();
	}

	/**
	 * The first check runs without the lock; the lock is taken only while the id is still unknown,
	 * and the check is repeated inside it so two threads do not both search or create the row.
	 */
	private TransferableClassEntity getTransferableClassEntity(EntityManager entityManager) {
		if (transferableClassId != null) {
			return entityManager.find(TransferableClassEntity.class, transferableClassId);
		}
		synchronized (this) {
			if (transferableClassId != null) {
				return entityManager.find(TransferableClassEntity.class, transferableClassId);
			}
			String className = transferableClass.getName();
			TransferableClassEntity entity = TransferableClassEntity.findByName(entityManager, className);
			// A missing class entity can only be created inside an active transaction
			if (entity == null && entityManager.getTransaction().isActive()) {
				entity = new TransferableClassEntity(className);
				entityManager.persist(entity);
			} else if (entity != null) {
				// The id is cached only for a row found by name; a row persisted just above is
				// found by name on a later call.
				transferableClassId = entity.getId();
			}
			return entity;
		}
	}

}
