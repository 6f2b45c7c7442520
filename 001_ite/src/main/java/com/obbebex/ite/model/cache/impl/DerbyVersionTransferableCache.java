package com.obbebex.ite.model.cache.impl;

import com.obbebex.ite.common.util.NullSafeHelper;
import com.obbebex.ite.common.util.SetHelper;
import com.obbebex.ite.model.cache.api.CacheOutlinkExtension;
import com.obbebex.ite.model.cache.api.Deserializer;
import com.obbebex.ite.model.cache.api.VersionTransferableCache;
import com.obbebex.ite.util.LogHelper;
import com.obbebex.ite.versioning.server.api.VersionMetaData;
import com.obbebex.ite.versioning.server.api.VersionTransferable;

import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.persistence.EntityManager;
import javax.persistence.EntityManagerFactory;

import org.slf4j.Logger;

/**
 * {@link DerbyVersionTransferableCache} is a {@link VersionTransferableCache} based on
 * a Derby database and JPA.<br/><br/>
 * 
 * This cache implementation support the {@link CacheOutlinkExtension} framework. Use methods
 * {@link #registerCacheOutlinkExtension(CacheOutlinkExtension)} and 
 * {@link #unregisterCacheOutlinkExtension(CacheOutlinkExtension)} to register or unregister
 * a {@link CacheOutlinkExtension} for this cache. All {@link CacheOutlinkExtension}s become
 * notified during every store operation. They can gain the outlinks of a {@link VersionTransferable}
 * and store them inside the cache. After that it is possible to resolve {@link VersionTransferable}
 * references inside a cached {@link VersionTransferable}.
 * See {@link #resolveOutlinkVersionIds(String, long)}, {@link #resolveOutlinkIds(String, long)} 
 * and {@link #resolveOutlinkElementIds(String, long)}.
 * 
 * @param <T> type of VersionTransferables.
 */
public class DerbyVersionTransferableCache<T extends VersionTransferable>
	implements VersionTransferableCache<T>
{
	private static final Logger logger = LogHelper.getLogger();
	
	/**
	 * A comparator for {@link VersionMetaData}s by their internal version number.
	 * Use {@link NullSafeHelper} for comparison.
	 */
	public static final Comparator<VersionMetaData> VERSION_META_DATA_COMPARATOR = 
		new Comparator<VersionMetaData>()
	{
		@Override
		public int compare(VersionMetaData o1, VersionMetaData o2)
		{
			// The arguments themselves must not be null. Only their version numbers go through
			// NullSafeHelper.
			return NullSafeHelper.compare(o1.getInternalVersionNumber(), o2.getInternalVersionNumber());
		}
	};
	
	private final EntityManagerFactory factory;
	private final Class<T> transferableClass;
	private final Deserializer deserializer;
	/**
	 * Database id of this class's TransferableClassEntity. It stays null until the row is first
	 * found or created.
	 */
	private Long transferableClassId;
	private final List<CacheOutlinkExtension<T>> extensionList;
	/**
	 * Maps outlink type names to database ids. It is filled lazily and never cleared.
	 */
	private final Map<String, Long> outlinkTypeMap;
	
	/**
	 * Creates a new cache with the given {@link EntityManagerFactory} and the given
	 * {@link VersionTransferable} class. The given {@link Deserializer} is used to make
	 * the new instances.
	 * 
	 * @param factory {@link EntityManagerFactory}; not null.
	 * @param transferableClass class of the {@link VersionTransferable}s; not null.
	 * @param deserializer user defined {@link Deserializer} or null. 
	 *        A null value forces to use the default implementation of {@link SerializeHelper}.
	 *        
	 * @exception NullPointerException thrown when one of the given non-optional arguments are null.
	 */
	public DerbyVersionTransferableCache(EntityManagerFactory factory, Class<T> transferableClass,
			Deserializer deserializer)
	{
		if ((factory == null) || (transferableClass == null))
		{
			throw new NullPointerException();
		}
		this.factory = factory;
		this.transferableClass = transferableClass;
		this.deserializer = deserializer;
		this.transferableClassId = null;
		this.extensionList = new LinkedList<>();
		this.outlinkTypeMap = Collections.synchronizedMap(new HashMap<String, Long>());
	}
	
	@Override
	public void close()
	{
		logger.trace("Close {}", toString());
		// Closing an already closed EntityManagerFactory throws IllegalStateException, hence the
		// check.
		if (factory.isOpen())
		{
			factory.close();
		}
	}
	
	@Override
	public boolean containsVersionId(long versionId)
	{
		logger.trace("containsVersionId({}) {}", versionId, toString());
		final EntityManager entityManager = factory.createEntityManager();
		try
		{
			// Looked up by primary key without regard to class, so a version stored through
			// another class's cache counts as well.
			final VersionTransferableEntity foundEntity = entityManager.
					find(VersionTransferableEntity.class, versionId);
			return foundEntity != null;
		}
		finally
		{
			entityManager.close();
		}
	}
	
	@Override
	public void deleteAll()
	{
		logger.trace("DeleteAll {}", toString());
		final EntityManager entityManager = factory.createEntityManager();
		try
		{
			final TransferableClassEntity classEntity = getTransferableClassEntity(entityManager);
			// If the class was never stored there is nothing to delete, and no transaction is
			// opened.
			if (classEntity != null)
			{
				entityManager.getTransaction().begin(); // transaction begin
				// Outlinks refer to version rows and version rows to the class row, so they are
				// removed in that order within one transaction.
				OutlinkEntity.deleteAll(entityManager, classEntity); // remove outlinks
				VersionTransferableEntity.deleteAll(entityManager, classEntity); // remove entities
				entityManager.remove(classEntity); // remove classEntity
				entityManager.getTransaction().commit(); // transaction commit
				transferableClassId = null;
			}
		}
		finally
		{
			entityManager.close();
		}
	}
	
	@Override
	public Long getLargestTimestamp()
	{
		logger.trace("getLargestTimestamp {}", toString());
		final EntityManager entityManager = factory.createEntityManager();
		try
		{
			final TransferableClassEntity classEntity = getTransferableClassEntity(entityManager);
			final Long timestamp = VersionTransferableEntity.findLargestTimestamp(entityManager, classEntity);
			return timestamp;
		}
		finally
		{
			entityManager.close();
		}
	}
	
	@Override
	public Class<T> getTransferableClass()
	{
		return transferableClass;
	}
	
	@Override
	public boolean isOpen()
	{
		logger.trace("IsOpen {}", toString());
		return factory.isOpen();
	}
	
	@Override
	public String toString()
	{
		return new StringBuilder("TransferableCache ")
				.append(transferableClass.getSimpleName())
				.toString();
	}
	
	/**
	 * <b>Important:</b><br/>
	 * We use cached entity ids to speedup performance. A {@link TransferableClassEntity} contains
	 * the transferable class name itself.
	 */
	private TransferableClassEntity getTransferableClassEntity(EntityManager entityManager)
	{
		// do we have already a saved id?
		if (transferableClassId != null)
		{
			// With a cached id only a primary-key find is made, skipping the name query and the
			// lock.
			final TransferableClassEntity resultEntity = entityManager.
					find(TransferableClassEntity.class, transferableClassId);
			return resultEntity;
		}
		
		// we have not cached the id => synchronize
		synchronized (this)
		{
			// double-check for safety
			if (transferableClassId != null)
			{
				// Checked again under the lock because another thread may have cached the id in
				// the meantime.
				final TransferableClassEntity resultEntity = entityManager.
						find(TransferableClassEntity.class, transferableClassId);
				return resultEntity;
			}
			
			// try to find existing entity in database
			final String className = transferableClass.getName();
			// The class row is looked up by its fully qualified class name. A new row is persisted
			// only when the caller already has a transaction open, as both store methods do.
			// Read-only callers get null for a class that has never been stored, and then no id is
			// cached, so a later call looks again.
			TransferableClassEntity entity = TransferableClassEntity.findByName(entityManager, className);
			
			// create entity, if it not exists
			if ((entity == null) && entityManager.getTransaction().isActive())
			{
				entity = new TransferableClassEntity(className);
				entityManager.persist(entity);
			}
			
			// save the entity id if available
			else if (entity != null)
			{
				transferableClassId = entity.getId();
			}
			
			return entity;
		}
	}
	
	/**
	 * <b>Important:</b><br/>
	 * We use cached entity ids to speedup performance. A {@link OutlinkTypeEntity} contains
	 * a name as identifier.
	 * <br/><br/>
	 * This method tries also to find the entity inside the database and
	 * store it if not found.
	 */
	private OutlinkTypeEntity getOutlinkTypeEntity(EntityManager entityManager, String typeName)
	{
		// get cached id
		final Long outlinkTypeId = outlinkTypeMap.get(typeName);
		if (outlinkTypeId != null)
		{
			final OutlinkTypeEntity resultEntity = entityManager.
					find(OutlinkTypeEntity.class, outlinkTypeId);
			return resultEntity;
		}
		
		// we have not cached the id => synchronize
		synchronized (this)
		{
			// double-check for safety
			final Long outlinkTypeId1 = outlinkTypeMap.get(typeName);
			if (outlinkTypeId1 != null)
			{
				final OutlinkTypeEntity resultEntity = entityManager.
						find(OutlinkTypeEntity.class, outlinkTypeId1);
				return resultEntity;
			}
			
			// try to find existing entity in database
			OutlinkTypeEntity entity = OutlinkTypeEntity.findByName(entityManager, typeName);
			
			// create entity, if it not exists
			if ((entity == null) && entityManager.getTransaction().isActive())
			{
				// Created only inside an active transaction. The store path always has one, so
				// every new type name gets its own row there.
				entity = new OutlinkTypeEntity(typeName);
				entityManager.persist(entity);
			}
			
			// save the entity id if available
			else if (entity != null)
			{
				outlinkTypeMap.put(typeName, entity.getId());
			}
			
			return entity;
		}
	}
	
	/**
	 * Tries to get the {@link OutlinkTypeEntity} id of the named {@link OutlinkTypeEntity}.
	 * It will return first the cached value, and second it will search inside the database.
	 * If the {@link OutlinkTypeEntity} doesn't exists inside the database, it will return null.
	 */
	private Long getOutlinkTypeId(EntityManager entityManager, String typeName)
	{
		// get cached id
		final Long outlinkTypeId = outlinkTypeMap.get(typeName);
		if (outlinkTypeId != null)
		{
			// A cached id is returned without checking that its row still exists.
			return outlinkTypeId;
		}
		
		// we have not cached the id => synchronize
		synchronized (this)
		{
			// double-check for safety
			final Long outlinkTypeId1 = outlinkTypeMap.get(typeName);
			if (outlinkTypeId1 != null)
			{
				return outlinkTypeId1;
			}
			
			// try to find existing entity in database
			OutlinkTypeEntity entity = OutlinkTypeEntity.findByName(entityManager, typeName);
			
			// create entity, if it not exists
			if ((entity == null) && entityManager.getTransaction().isActive())
			{
				// The resolve methods call this with no transaction open, so they skip this
				// branch. An unknown type name then yields null instead of a new row.
				entity = new OutlinkTypeEntity(typeName);
				entityManager.persist(entity);
			}
			
			// save the entity id if available
			else if (entity != null)
			{
				outlinkTypeMap.put(typeName, entity.getId());
			}
			
			// This is the id just cached, or null when no row was found or created.
			return outlinkTypeMap.get(typeName);
		}
	}
	
	@Override
	public boolean containsElementId(long elementId)
	{
		logger.trace("containsElementId({}) {}", elementId, toString());
		final EntityManager entityManager = factory.createEntityManager();
		try
		{
			final TransferableClassEntity classEntity = getTransferableClassEntity(entityManager);
			final List<Long> idList = VersionTransferableEntity.findVersionIds(entityManager, classEntity, elementId);
			return !idList.isEmpty();
		}
		finally
		{
			entityManager.close();
		}
	}

	@Override
	public Set<Long> containsElementIds(Set<Long> elementIdSet)
	{
		final Set<Long> resultSet = new HashSet<>();
		// Each id opens its own EntityManager through containsElementId. Unboxing to long throws
		// NullPointerException for a null entry.
		for (final long elementId : elementIdSet)
		{
			if (containsElementId(elementId))
				resultSet.add(elementId);
		}
		return resultSet;
	}
	
	@Override
	public Set<Long> containsVersionIds(Set<Long> versionIdSet)
	{
		logger.trace("containsVersionIds({}) {}", versionIdSet, toString());
		final EntityManager entityManager = factory.createEntityManager();
		try
		{
			final TransferableClassEntity classEntity = getTransferableClassEntity(entityManager);
			// All version ids of this class are loaded and intersected with the request, so ids
			// stored under another class are not reported.
			final List<Long> idList = VersionTransferableEntity.findAllVersionIds(entityManager, classEntity);
			final HashSet<Long> allSet = new HashSet<>(idList);
			return SetHelper.containedInBoth(versionIdSet, allSet);
		}
		finally
		{
			entityManager.close();
		}
	}
	
	@Override
	public void deleteElement(long elementId)
	{
		logger.trace("DeleteAll {}", toString());
		final EntityManager entityManager = factory.createEntityManager();
		try
		{
			final TransferableClassEntity classEntity = getTransferableClassEntity(entityManager);
			if (classEntity != null)
			{
				entityManager.getTransaction().begin(); // transaction begin
				// Outlinks go first because they refer to the version rows removed next. Both
				// steps commit together.
				OutlinkEntity.deleteReferences(entityManager, classEntity, elementId); // remove outlinks
				VersionTransferableEntity.deleteElement(entityManager, classEntity, elementId); // remove entities
				entityManager.getTransaction().commit(); // transaction commit
			}
		}
		finally
		{
			entityManager.close();
		}
	}
	
	@Override
	public void deleteVersion(long versionId)
	{
		logger.trace("deleteVersion({}) {}", versionId, toString());
		final EntityManager entityManager = factory.createEntityManager();
		try
		{
			// Found by primary key regardless of class.
			final VersionTransferableEntity entity = entityManager.
					find(VersionTransferableEntity.class, versionId);
			if (entity != null)
			{
				entityManager.getTransaction().begin();
				OutlinkEntity.deleteReferences(entityManager, entity); // remove outlink references
				entityManager.remove(entity); // remove version
				entityManager.getTransaction().commit();
			}
		}
		finally
		{
			entityManager.close();
		}
	}
	
	// other methods
	
	@Override
	public Map<Long, T> loadVersions(Set<Long> versionIdSet)
	{
		// A null set is rejected before any EntityManager is opened.
		if (versionIdSet == null)
		{
			throw new NullPointerException();
		}
		logger.trace("loadVersions({}) {}", versionIdSet, toString());
		final EntityManager entityManager = factory.createEntityManager();
		try
		{
			// Rows whose content throws IOException are collected and deleted in one transaction
			// after the loop. Content of another class is only left out of the result and stays
			// stored.
			final Set<VersionTransferableEntity> failedSet = new HashSet<>();
			final Map<Long, T> map = new HashMap<>();
			// Ids without a row are skipped, so the map may hold fewer entries than were
			// requested.
			for (Long id : versionIdSet)
			{
				final VersionTransferableEntity entity = entityManager.
						find(VersionTransferableEntity.class, id);
				if (entity != null)
				{
					try
					{
						final byte[] byteArray = entity.getContent();
						Serializable serializable = deserialize(byteArray);
						if (transferableClass.isInstance(serializable))
						{
							T t = transferableClass.cast(serializable);
							map.put(id, t);
						}
					}
					catch (IOException e)
					{
						failedSet.add(entity);
					}
				}
			}
			
			if (!failedSet.isEmpty())
			{
				entityManager.getTransaction().begin();
				for (VersionTransferableEntity entity : failedSet)
				{
					entityManager.remove(entity);
				}
				entityManager.getTransaction().commit();
			}
			
			return map;
		}
		finally
		{
			entityManager.close();
		}
	}

	/**
	 * Returns the deserialized objects using the given {@link Deserializer} ({@link #deserializer}).
	 * It will use the {@link SerializeHelper} if {@link #deserializer} is null.
	 * 
	 * @param byteArray serialized byte array.
	 * @return deserialized {@link Serializable}.
	 * @throws IOException deserialization error.
	 */
	private Serializable deserialize(byte[] byteArray)
		throws IOException
	{
		if (deserializer == null)
		{
			return SerializeHelper.deserialize(byteArray);
		}
		else
		{
			return deserializer.deserialize(byteArray);
		}
	}
	
	@Override
	public T loadVersion(long versionId)
	{
		logger.trace("loadVersion({}) {}", versionId, toString());
		final EntityManager entityManager = factory.createEntityManager();
		try
		{
			final VersionTransferableEntity entity = entityManager.
					find(VersionTransferableEntity.class, versionId);
			if (entity == null)
			{
				return null;
			}
			else
			{
				try
				{
					final byte[] byteArray = entity.getContent();
					Serializable serializable = deserialize(byteArray);
					
					if (!transferableClass.isInstance(serializable))
					{
						return null;
					}
					else
					{
						return transferableClass.cast(serializable);
					}
				}
				catch (IOException e)
				{
					// A row whose content cannot be deserialized is removed while reading, so
					// later lookups of this id also return null.
					entityManager.getTransaction().begin(); // begin transaction
					entityManager.remove(entity); // remove entity
					entityManager.getTransaction().commit(); // end transaction
					return null;
				}
			}
		}
		finally
		{
			entityManager.close();
		}
	}
	
	@Override
	public void store(T transferable)
	{
		if (transferable == null)
		{
			throw new NullPointerException();
		}
		logger.trace("store({}/{}) {}", transferable.getId(), transferable.getVersionId(), toString());
		final EntityManager entityManager = factory.createEntityManager();
		try
		{
			// The transaction begins before the class lookup so that the class row can be created
			// on the first store.
			entityManager.getTransaction().begin(); // transaction begin
			final TransferableClassEntity classEntity = getTransferableClassEntity(entityManager);
			store(entityManager, transferable, classEntity); // store
			entityManager.getTransaction().commit(); // transaction end
		}
		finally
		{
			entityManager.close();
		}
	}
	
	/**
	 * Saves the given transferable in the given entity manager and classEntity.
	 */
	private void store(EntityManager entityManager, T transferable, TransferableClassEntity classEntity)
	{
		// get data
		final long elementId = transferable.getId();
		// Content is always written with SerializeHelper, whatever Deserializer was passed to the
		// constructor, which affects reading only. An IOException surfaces as a RuntimeException
		// while the caller's transaction is still open.
		final long versionId = transferable.getVersionId();
		final byte[] content; // blob
		try
		{
			content = SerializeHelper.serialize(transferable);
		}
		catch (IOException e)
		{
			throw new RuntimeException(e);
		}
		final int internalVersionNumber = transferable.getVersionMetaData().getInternalVersionNumber();
		final long timestamp = getTime(transferable);
		
		// get the outlinks
		final List<CacheOutlinkExtension<T>> extensions = getCacheOutlinkExtensions();
		// Outlinks are collected from a snapshot of the registered extensions before the row is
		// touched. Two extensions reporting the same outlink type share one key, so the one
		// registered later replaces the ids of the earlier one.
		final Map<String, Set<Long>> outlinksToSet = new HashMap<>();
		for (CacheOutlinkExtension<T> extension : extensions)
		{
			final String type = extension.getOutlinkType();
			final Set<Long> set = extension.getOutlinkIds(transferable);
			outlinksToSet.put(type, set);
		}
		
		// find the cache entity
		VersionTransferableEntity entity = entityManager.
				find(VersionTransferableEntity.class, versionId);
		
		// if entity is null create a new one
		// else check for conditions and modify entity
		if (entity == null)
		{
			// create new entity
			entity = new VersionTransferableEntity(
					versionId, elementId, internalVersionNumber, classEntity, content, timestamp);
			// store the new entity
			entityManager.persist(entity);
			// add outlinks
			handleOutlinks(entityManager, outlinksToSet, entity, true);
		}
		else
		{
			// check for conditions
			if (entity.getElementId() != elementId)
			{
				// entity with same version id but different element id found
				final String msg = "There is a entity with same version id but different element id.";
				// The version id is the primary key of VersionTransferableEntity across all
				// classes. Re-storing a version must therefore keep its element id, class and
				// internal version number, and only content, timestamp and outlinks may change.
				throw new IllegalStateException(msg);
			}
			// Reference comparison works because both class instances come from this
			// EntityManager, which hands out one instance per row.
			if (entity.getTransferableClass() != classEntity)
			{
				// entity with same version id but different transferable class id found
				final String msg = "There is a entity with same version id but different transferable class.";
				throw new IllegalStateException(msg);
			}
			if (entity.getInternalVersionNumber() != internalVersionNumber)
			{
				// entity with same version id but different internal version number found
				final String msg = "There is a entity with same version id but different internal version number.";
				throw new IllegalStateException(msg);
			}
			// updates the content and the timestamp
			entity.setContent(content);
			entity.setTimestamp(timestamp);
			// update outlinks
			handleOutlinks(entityManager, outlinksToSet, entity, false);
		}
	}
	
	/**
	 * Returns the timestamp for database entries.
	 */
	private static long getTime(VersionTransferable transferable)
	{
		// The stored timestamp is the later of version date and modification date. For example,
		// 1000 ms and 1500 ms give 1500. Without a modification date the version date alone is
		// used.
		final VersionMetaData versionMetaData = transferable.getVersionMetaData();
		final Date versionDate = versionMetaData.getVersionDate();
		final Date modificationDate = versionMetaData.getModificationDate();
		if ((versionDate == null) || (modificationDate == null))
		{
			return versionDate.getTime();
		}
		else
		{
			return Math.max(versionDate.getTime(), modificationDate.getTime());
		}
	}
	
	/**
	 * Stores the {@link OutlinkEntity}s for the given {@link VersionTransferableEntity}.
	 * The parameter outlinksToSet should contain all outlinks sorted by type names -> {@link CacheOutlinkExtension#getOutlinkType()}
	 * and all outlink ids.<br/>
	 * Depending on entityIsNew, it loads all {@link OutlinkEntity}s from the database or
	 * not. If entityIsNew is false, all elements inside the outlinkmap are compared with the database outlinks.
	 * The missing outlinks will be added and the non valid ones will be deleted.<br/><br/>
	 * 
	 * <b>takes care of persisting outlinks inside the database</b>
	 * 
	 * @param entityManager entityManager for database access
	 * @param outlinksToSet outlinks to set
	 * @param entity entity, which should be persisted
	 * @param entityIsNew true, if the entity isn't persisted inside the database.
	 */
	private void handleOutlinks(final EntityManager entityManager, 
			final Map<String, Set<Long>> outlinksToSet,
			final VersionTransferableEntity entity,
			final boolean entityIsNew)
	{
		// If the entity is stored and "persisted" for the first time, their are no outlinks inside the database.
		if (entityIsNew)
		{
			// A brand-new version has no outlink rows yet, so every id is inserted without loading
			// anything.
			for (Map.Entry<String, Set<Long>> entry : outlinksToSet.entrySet())
			{
				OutlinkTypeEntity typeEntity = getOutlinkTypeEntity(entityManager, entry.getKey());
				for (Long outlinkId : entry.getValue())
				{
					OutlinkEntity outlinkEntity = new OutlinkEntity(entity, typeEntity, outlinkId);
					entityManager.persist(outlinkEntity);
				}
			}
			return;
		}
		
		// load outlinks from the database
		final Map<String, Map<Long, OutlinkEntity>> existingOutlinks = OutlinkEntity.findReferencesAsMap(entityManager, entity);
		
		// get all outlink types
		final Set<String> typeSet = new HashSet<>();
		// The union of wanted and stored types is walked so that a type no extension reports any
		// more is deleted for this version. Re-storing a version after its extension was
		// unregistered therefore drops that extension's outlinks of the version.
		typeSet.addAll(outlinksToSet.keySet());
		typeSet.addAll(existingOutlinks.keySet());
		
		// iterate over all outlinks
		for (String type : typeSet)
		{
			// is the type still wanted?
			if (!outlinksToSet.containsKey(type))
			{
				// delete all OutlinkEntities of this type
				OutlinkEntity.deleteReferences(entityManager, entity, type);
				continue;
			}
			
			// get ids
			final Set<Long> idsToSet = outlinksToSet.get(type);
			final Map<Long, OutlinkEntity> existingMap = existingOutlinks.get(type);
			// Fetched, or created if missing, inside the store transaction.
			OutlinkTypeEntity typeEntity = getOutlinkTypeEntity(entityManager, type);
			if ((existingMap == null) || existingMap.isEmpty())
			{
				// we have not yet saved the outlinks in the database
				// store them
				for (Long outlinkId : idsToSet)
				{
					OutlinkEntity outlinkEntity = new OutlinkEntity(entity, typeEntity, outlinkId);
					entityManager.persist(outlinkEntity);
				}
			}
			else
			{
				// some outlinks of this type are already inside the database
				// iterate over all ids, and add or remove them
				Set<Long> allIds = new HashSet<>();
				// Wanted and stored ids are diffed. For example, stored {1, 2} and wanted {2, 3}
				// remove 1, insert 3 and leave 2 as it is.
				allIds.addAll(idsToSet);
				allIds.addAll(existingMap.keySet());
				for (Long outlinkId : allIds)
				{
					final boolean toAdd = idsToSet.contains(outlinkId);
					final OutlinkEntity existingOutlink = existingMap.get(outlinkId);
					if ((existingOutlink != null) && !toAdd)
					{
						// if element exists in database and shouldn't be
						// => delete it
						entityManager.remove(existingOutlink);
					}
					else if (toAdd && (existingOutlink == null))
					{
						// if element isn't inside the database but should be
						// => persist it
						OutlinkEntity outlinkEntity = new OutlinkEntity(entity, typeEntity, outlinkId);
						entityManager.persist(outlinkEntity);
					}
				}
			}
		}
		
	}
	
	@Override
	public void store(Collection<? extends T> transferableSet)
	{
		// A null collection throws NullPointerException here.
		logger.trace("store(count={}) {}", transferableSet.size(), toString());
		final EntityManager entityManager = factory.createEntityManager();
		try
		{
			// One transaction and one class lookup serve the whole collection. If any element
			// throws, commit is never reached.
			entityManager.getTransaction().begin(); // transaction begin
			final TransferableClassEntity classEntity = getTransferableClassEntity(entityManager);
			for (T transferable : transferableSet)
			{
				store(entityManager, transferable, classEntity); // store each transferable
			}
			entityManager.getTransaction().commit(); // transaction end
		}
		finally
		{
			entityManager.close();
		}
	}
	
	@Override
	public void deleteElements(Set<Long> elementIdSet)
	{
		for (Long elementId : elementIdSet)
		{
			// Each element is deleted in its own transaction. An exception partway leaves the
			// earlier elements deleted.
			deleteElement(elementId.longValue());
		}
	}
	
	@Override
	public void deleteVersions(Set<Long> versionIdSet)
	{
		logger.trace("deleteVersions({}) {}", versionIdSet, toString());
		final EntityManager entityManager = factory.createEntityManager();
		try
		{
			// All versions are removed in one transaction. Ids without a row are skipped.
			entityManager.getTransaction().begin(); // transaction begin
			for (Long id : versionIdSet)
			{
				final VersionTransferableEntity entity = entityManager.
						find(VersionTransferableEntity.class, id);
				if (entity != null)
				{
					OutlinkEntity.deleteReferences(entityManager, entity); // remove outlink references
					entityManager.remove(entity); // delete version
				}
			}
			entityManager.getTransaction().commit(); // transaction end
		}
		finally
		{
			entityManager.close();
		}
	}

	@Override
	public Set<Long> getAllElementIds()
	{
		logger.trace("getAllVersionIds {}", toString());
		final EntityManager entityManager = factory.createEntityManager();
		try
		{
			final TransferableClassEntity classEntity = getTransferableClassEntity(entityManager);
			final List<Long> idList = VersionTransferableEntity.findAllElementIds(entityManager, classEntity);
			return new HashSet<>(idList);
		}
		finally
		{
			entityManager.close();
		}
	}

	@Override
	public Set<Long> getAllVersionIds()
	{
		logger.trace("getAllVersionIds {}", toString());
		final EntityManager entityManager = factory.createEntityManager();
		try
		{
			final TransferableClassEntity classEntity = getTransferableClassEntity(entityManager);
			final List<Long> idList = VersionTransferableEntity.findAllVersionIds(entityManager, classEntity);
			return new HashSet<>(idList);
		}
		finally
		{
			entityManager.close();
		}
	}

	@Override
	public List<Integer> getVersionNumbers(long elementId)
	{
		logger.trace("getAllVersionIds {}", toString());
		final EntityManager entityManager = factory.createEntityManager();
		try
		{
			final TransferableClassEntity classEntity = getTransferableClassEntity(entityManager);
			final List<Integer> versionNumberList = VersionTransferableEntity.
					findVersionNumbers(entityManager, classEntity, elementId);
			return versionNumberList;
		}
		finally
		{
			entityManager.close();
		}
	}

	@Override
	public Map<Long, T> loadAllVersions()
	{
		logger.trace("LoadAll {}", toString());
		final EntityManager entityManager = factory.createEntityManager();
		try
		{
			final Set<VersionTransferableEntity> failedSet = new HashSet<>();
			final Map<Long, T> map = new HashMap<>();
			final TransferableClassEntity classEntity = getTransferableClassEntity(entityManager);
			final List<Long> idList = VersionTransferableEntity.findAllVersionIds(entityManager, classEntity);
			for (Long id : idList)
			{
				final VersionTransferableEntity entity = entityManager.
						find(VersionTransferableEntity.class, id);
				// The ids come from the query just run, so each find is expected to return a row.
				final byte[] byteArray = entity.getContent();
				try
				{
					Serializable serializable = deserialize(byteArray);
					if (transferableClass.isInstance(serializable))
					{
						T t = transferableClass.cast(serializable);
						map.put(id, t);
					}
				}
				catch (IOException e)
				{
					failedSet.add(entity);
				}
			}
			
			if (!failedSet.isEmpty())
			{
				entityManager.getTransaction().begin();
				for (VersionTransferableEntity entity : failedSet)
				{
					entityManager.remove(entity);
				}
				entityManager.getTransaction().commit();
			}
			
			return map;
		}
		finally
		{
			entityManager.close();
		}
	}

	@Override
	public T loadLatestVersion(long elementId)
	{
		logger.trace("loadLatestVersion({}) {}", elementId, toString());
		final EntityManager entityManager = factory.createEntityManager();
		try
		{
			final TransferableClassEntity classEntity = getTransferableClassEntity(entityManager);
			// Without a class row nothing of this class has been stored yet.
			if (classEntity == null)
			{
				return null;
			}
			final VersionTransferableEntity entity = VersionTransferableEntity.
					findLatestVersion(entityManager, classEntity, elementId);
			if (entity == null)
			{
				return null;
			}
			else
			{
				try
				{
					final byte[] byteArray = entity.getContent();
					Serializable serializable = deserialize(byteArray);
					
					if (!transferableClass.isInstance(serializable))
					{
						return null;
					}
					else
					{
						return transferableClass.cast(serializable);
					}
				}
				catch (IOException e)
				{
					// An unreadable latest version is removed, so the next call finds the one
					// before it, if any.
					entityManager.getTransaction().begin(); // begin transaction
					entityManager.remove(entity); // remove entity
					entityManager.getTransaction().commit(); // end transaction
					return null;
				}
			}
			
		}
		finally
		{
			entityManager.close();
		}
	}

	@Override
	public T loadVersion(long elementId, int internalVersionNumber)
	{
		logger.trace("getVersionTimestamps {}", toString());
		final EntityManager entityManager = factory.createEntityManager();
		try
		{
			final TransferableClassEntity classEntity = getTransferableClassEntity(entityManager);
			if (classEntity == null)
			{
				return null;
			}
			final VersionTransferableEntity entity = VersionTransferableEntity.
					findVersion(entityManager, classEntity, elementId, internalVersionNumber);
			if (entity == null)
			{
				return null;
			}
			try
			{
				final byte[] byteArray = entity.getContent();
				Serializable serializable = deserialize(byteArray);
				
				if (!transferableClass.isInstance(serializable))
				{
					return null;
				}
				else
				{
					return transferableClass.cast(serializable);
				}
			}
			catch (IOException e)
			{
				entityManager.getTransaction().begin(); // begin transaction
				entityManager.remove(entity); // remove entity
				entityManager.getTransaction().commit(); // end transaction
				return null;
			}
		}
		finally
		{
			entityManager.close();
		}
	}

	@Override
	public Map<Long, Long> getAllVersionAndElementIds()
	{
		logger.trace("getLargestTimestamp {}", toString());
		final EntityManager entityManager = factory.createEntityManager();
		try
		{
			final TransferableClassEntity classEntity = getTransferableClassEntity(entityManager);
			final Map<Long, Long> map = VersionTransferableEntity.findAllIds(entityManager, classEntity);
			return map;
		}
		finally
		{
			entityManager.close();
		}
	}

	@Override
	public Map<Long, Long> getAllVersionIdsAndTimestamps()
	{
		logger.trace("getAllVersionIdsAndTimestamps {}", toString());
		final EntityManager entityManager = factory.createEntityManager();
		try
		{
			final TransferableClassEntity classEntity = getTransferableClassEntity(entityManager);
			final Map<Long, Long> map = VersionTransferableEntity.
					findAllIdsAndTimestamp(entityManager, classEntity);
			return map;
		}
		finally
		{
			entityManager.close();
		}
	}

	@Override
	public Long getElementId(long versionId)
	{
		logger.trace("getElementId({}) {}", versionId, toString());
		final EntityManager entityManager = factory.createEntityManager();
		try
		{
			// Found by primary key regardless of class.
			final VersionTransferableEntity entity = entityManager.
					find(VersionTransferableEntity.class, versionId);
			if (entity == null)
			{
				return null;
			}
			else
			{
				return entity.getElementId();
			}
		}
		finally
		{
			entityManager.close();
		}
	}

	@Override
	public Long getVersionId(long elementId, int internalVersionNumber)
	{
		logger.trace("getVersionTimestamps {}", toString());
		final EntityManager entityManager = factory.createEntityManager();
		try
		{
			final TransferableClassEntity classEntity = getTransferableClassEntity(entityManager);
			if (classEntity == null)
			{
				return null;
			}
			return VersionTransferableEntity.
					findVersionId(entityManager, classEntity, elementId, internalVersionNumber);
		}
		finally
		{
			entityManager.close();
		}
	}

	@Override
	public List<VersionMetaData> getVersionMetaDataList(long elementId)
	{
		// Every version of the element is deserialized to read its metadata. The list is sorted
		// ascending by internal version number.
		final Map<Long, T> versions = loadVersions(elementId);
		final List<VersionMetaData> list = new ArrayList<>(versions.size());
		for (T version : versions.values())
		{
			list.add(version.getVersionMetaData());
		}
		Collections.sort(list, VERSION_META_DATA_COMPARATOR);
		return list;
	}

	@Override
	public Integer getVersionNumber(long versionId)
	{
		// The whole version is deserialized. The result is null also when the content is
		// unreadable or of another class.
		final T version = loadVersion(versionId);
		if (version == null)
		{
			return null;
		}
		else
		{
			return version.getVersionMetaData().getInternalVersionNumber();
		}
	}

	@Override
	public Long getVersionTimestamp(long versionId)
	{
		logger.trace("getVersionTimestamp({}) {}", versionId, toString());
		final EntityManager entityManager = factory.createEntityManager();
		try
		{
			// Found by primary key regardless of class.
			final VersionTransferableEntity entity = entityManager.
					find(VersionTransferableEntity.class, versionId);
			if (entity == null)
			{
				return null;
			}
			else
			{
				return entity.getTimestamp();
			}
		}
		finally
		{
			entityManager.close();
		}
	}

	@Override
	public Map<Long, Long> getVersionTimestamps(Set<Long> versionIdSet)
	{
		logger.trace("getVersionTimestamps {}", toString());
		final EntityManager entityManager = factory.createEntityManager();
		try
		{
			final TransferableClassEntity classEntity = getTransferableClassEntity(entityManager);
			final Map<Long, Long> map = VersionTransferableEntity.
					findAllIdsAndTimestamp(entityManager, classEntity);
			final Map<Long, Long> resultMap = new HashMap<>();
			// Only ids that were both requested and belong to this class appear in the result.
			for (Long id : SetHelper.containedInBoth(versionIdSet, map.keySet()))
			{
				Long timestamp = map.get(id);
				resultMap.put(id, timestamp);
			}
			return resultMap;
		}
		finally
		{
			entityManager.close();
		}
	}

	@Override
	public List<Long> getVersionIds(long elementId)
	{
		logger.trace("getVersionTimestamps {}", toString());
		final EntityManager entityManager = factory.createEntityManager();
		try
		{
			final TransferableClassEntity classEntity = getTransferableClassEntity(entityManager);
			final List<Long> versionIds = VersionTransferableEntity.
					findVersionIds(entityManager, classEntity, elementId);
			return versionIds;
		}
		finally
		{
			entityManager.close();
		}
	}

	@Override
	public VersionMetaData getVersionMetaData(long versionId)
	{
		// The whole version is deserialized. The result is null also when the content is
		// unreadable or of another class.
		final T version = loadVersion(versionId);
		if (version == null)
		{
			return null;
		}
		else
		{
			return version.getVersionMetaData();
		}
	}

	@Override
	public Map<Integer, Long> getVersionNumbersAndIds(long elementId)
	{
		logger.trace("getVersionTimestamps {}", toString());
		final EntityManager entityManager = factory.createEntityManager();
		try
		{
			final TransferableClassEntity classEntity = getTransferableClassEntity(entityManager);
			if (classEntity == null)
			{
				// Without a class row an empty immutable map is returned.
				return Collections.emptyMap();
			}
			final Map<Integer, Long> versionMap = VersionTransferableEntity.
					findVersionNumbersAndIds(entityManager, classEntity, elementId);
			return versionMap;
		}
		finally
		{
			entityManager.close();
		}
	}

	@Override
	public Map<Long, T> loadVersions(long elementId)
	{
		logger.trace("loadVersions({}) {}", elementId, toString());
		final EntityManager entityManager = factory.createEntityManager();
		try
		{
			final TransferableClassEntity classEntity = getTransferableClassEntity(entityManager);
			// Without a class row an empty immutable map is returned.
			if (classEntity == null)
			{
				return Collections.emptyMap();
			}
			final List<VersionTransferableEntity> entityList = VersionTransferableEntity.
					findVersions(entityManager, classEntity, elementId);
			final Set<VersionTransferableEntity> failedSet = new HashSet<>();
			final Map<Long, T> resultMap = new HashMap<>();
			for (VersionTransferableEntity entity : entityList)
			{
				try
				{
					final byte[] byteArray = entity.getContent();
					Serializable serializable = deserialize(byteArray);
					if (transferableClass.isInstance(serializable))
					{
						T version = transferableClass.cast(serializable);
						// The result is keyed by version id.
						resultMap.put(entity.getVersionId(), version);
					}
				}
				catch (IOException e)
				{
					failedSet.add(entity);
				}
			}
			
			// remove all entities with failures
			if (!failedSet.isEmpty())
			{
				entityManager.getTransaction().begin();
				for (VersionTransferableEntity entity : failedSet)
				{
					entityManager.remove(entity);
				}
				entityManager.getTransaction().commit();
			}
			
			return resultMap;
		}
		finally
		{
			entityManager.close();
		}
	}

	@Override
	public Map<Long, T> loadAllLatestVersions()
	{
		// Goes through loadVersions(Set), so unreadable rows are deleted as a side effect.
		final Set<Long> versionIdSet = getLatestVersionIds();
		return loadVersions(versionIdSet);
	}

	@Override
	public Set<Long> getLatestVersionIds()
	{
		final Map<Long, Long> map = getAllVersionAndElementIds();
		final Map<Long, Long> reverseMap = new HashMap<>();
		for (Map.Entry<Long, Long> entry : map.entrySet())
		{
			Long versionId = entry.getKey();
			Long elementId = entry.getValue();
			Long oldVersionId = reverseMap.get(elementId);
			// Latest means the largest version id per element, not the highest internal version
			// number. For example, versions 10 and 12 of element 7 give 12.
			if ((oldVersionId == null) || (versionId > oldVersionId))
			{
				reverseMap.put(elementId, versionId);
			}
		}
		final Set<Long> versionIdSet = new HashSet<>(reverseMap.values());
		return versionIdSet;
	}

	@Override
	public Map<Long, Integer> getAllVersionIdsAndNumbers()
	{
		logger.trace("getAllVersionIdsAndTimestamps {}", toString());
		final EntityManager entityManager = factory.createEntityManager();
		try
		{
			final TransferableClassEntity classEntity = getTransferableClassEntity(entityManager);
			final Map<Long, Integer> map = VersionTransferableEntity.
					findAllIdsAndNumbers(entityManager, classEntity);
			return map;
		}
		finally
		{
			entityManager.close();
		}
	}
	
	// outlink resolve
	
	/**
	 * Returns the registered {@link CacheOutlinkExtension}s. This list is unmodifiable.
	 * 
	 * @return unmodifiable list of all registered {@link CacheOutlinkExtension}s.
	 */
	@Override
	public List<CacheOutlinkExtension<T>> getCacheOutlinkExtensions()
	{
		// A copy is taken so that callers and store iterate a snapshot that later registrations do
		// not change.
		List<CacheOutlinkExtension<T>> clone;
		synchronized (this)
		{
			clone = new ArrayList<>(extensionList);
		}
		return Collections.unmodifiableList(clone);
	}
	
	/**
	 * Registers the given CacheExtension for the future store operations.
	 * If one {@link CacheOutlinkExtension} is registered, all its outlinks will
	 * stored inside the cache. These outlinks can be resolved with the 
	 * {@link #resolveOutlinkIds(String, long)} method. The outlinks are dependent 
	 * to their {@link CacheOutlinkExtension#getOutlinkType()} type.
	 * 
	 * @param cacheExtension not null; CacheExtension
	 * 
	 * @exception NullPointerException thrown when the given CacheExtension is null.
	 */
	@Override
	public void registerCacheOutlinkExtension(CacheOutlinkExtension<T> cacheExtension)
	{
		if (cacheExtension == null)
		{
			throw new NullPointerException();
		}
		synchronized (this)
		{
			// Duplicates by equals are ignored, so each extension is asked at most once per store,
			// in registration order.
			if (!extensionList.contains(cacheExtension))
			{
				extensionList.add(cacheExtension);
			}
		}
	}
	
	/**
	 * Unregisters the given CacheExtension for the future store operations.
	 * 
	 * @param cacheExtension not null; CacheExtension; nothing will happen if the CacheExtension
	 *        is not registered. If the same CacheExtension has several outlinks, stored out of 
	 *        multiple transferables, all these outlinks still be in the database. You need to
	 *        remove the outlinks yourself if you need this.   
	 * 
	 * @exception NullPointerException thrown when the given CacheExtension is null.
	 */
	@Override
	public void unregisterCacheOutlinkExtension(CacheOutlinkExtension<T> cacheExtension)
	{
		if (cacheExtension == null)
		{
			throw new NullPointerException();
		}
		synchronized (this)
		{
			if (extensionList.contains(cacheExtension))
			{
				extensionList.remove(cacheExtension);
			}
		}
	}
	
	/**
	 * Resolves the outlinks of the given transferable element id.
	 * Returns the ids of all resolved {@link VersionTransferable}s.
	 * The transferable itself isn't resolved! Use {@link #loadVersions(long)} instead.
	 * 
	 * @param type type of the outlinks; not null.
	 * @param id id of the {@link VersionTransferable}, depending on the given type.
	 * @return unmodifiable {@link Set} with the version ids of the resolved {@link VersionTransferable}s.
	 * 
	 * @exception NullPointerException thrown when type is null.
	 */
	@Override
	public Set<Long> resolveOutlinkVersionIds(String type, long id)
	{
		if (type == null)
		{
			throw new NullPointerException();
		}
		logger.trace("resolveOutlinkVersionIds({}:{}) {}", type, id, toString());
		final EntityManager entityManager = factory.createEntityManager();
		try
		{
			// An unknown type gives an empty result without writing anything, since no transaction
			// is open here.
			final Long typeId = getOutlinkTypeId(entityManager, type);
			if (typeId == null)
			{
				return Collections.emptySet();
			}
			final Map<Long, Long> idMap = OutlinkEntity.findOutlinkIds(entityManager, typeId, id);
			// The keys of this map are version ids and its values are element ids.
			return Collections.unmodifiableSet(idMap.keySet());
		}
		finally
		{
			entityManager.close();
		}
	}

	/**
	 * Resolves the outlinks of the given transferable element id.
	 * Returns the ids as bidirectional map of all resolved {@link VersionTransferable}s.
	 * <br/><br/>
	 * The key of this map is the versionId, the value is the elementId.<br/>
	 * The transferable itself isn't resolved! Use {@link #loadVersions(long)} instead.
	 * 
	 * @param type type of the outlinks; not null.
	 * @param id id of the {@link VersionTransferable}, depending on the given type.
	 * @return unmodifiable {@link Map} with the resolved {@link VersionTransferable}s.
	 * 
	 * @exception NullPointerException thrown when type is null.
	 */
	@Override
	public Map<Long, Long> resolveOutlinkIds(String type, long id)
	{
		if (type == null)
		{
			throw new NullPointerException();
		}
		logger.trace("resolveOutlinkIds({}:{}) {}", type, id, toString());
		final EntityManager entityManager = factory.createEntityManager();
		try
		{
			final Long typeId = getOutlinkTypeId(entityManager, type);
			if (typeId == null)
			{
				return Collections.emptyMap();
			}
			final Map<Long, Long> idMap = OutlinkEntity.findOutlinkIds(entityManager, typeId, id);
			return Collections.unmodifiableMap(idMap);
		}
		finally
		{
			entityManager.close();
		}
	}

	/**
	 * Resolves the outlinks of the given transferable element id.
	 * Returns all resolved {@link VersionTransferable} element ids.<br/>
	 * It is important to understand that it resolves only the elements ids and not all versions
	 * of every element!
	 * The transferable itself isn't resolved! Use {@link #loadLatestVersion(long)}, 
	 * {@link #loadVersion(long, int)} or {@link #loadVersion(long)} instead.
	 * 
	 * @param type type of the outlinks; not null.
	 * @param id id of the {@link VersionTransferable}, depending on the given type.
	 * @return unmodifiable {@link Set} with all resolved {@link VersionTransferable} element ids.
	 * 
	 * @exception NullPointerException thrown when type is null.
	 */
	@Override
	public Set<Long> resolveOutlinkElementIds(String type, long id)
	{
		if (type == null)
		{
			throw new NullPointerException();
		}
		logger.trace("resolveOutlinkElementIds({}:{}) {}", type, id, toString());
		final EntityManager entityManager = factory.createEntityManager();
		try
		{
			final Long typeId = getOutlinkTypeId(entityManager, type);
			if (typeId == null)
			{
				return Collections.emptySet();
			}
			final Map<Long, Long> idMap = OutlinkEntity.findOutlinkIds(entityManager, typeId, id);
			// Copied into a set, so versions of the same element collapse to one element id.
			Set<Long> idSet = new HashSet<>(idMap.values());
			return Collections.unmodifiableSet(idSet);
		}
		finally
		{
			entityManager.close();
		}
	}

	/**
	 * Resolves all outlinks of this cache and returns type -> {outlink ids map}.<br/>
	 * The elements and versionIds aren't resolved! Use {@link #loadVersions(long)} instead.
	 * 
	 * @return unmodifiable Map with all resolved outlinks.
	 */
	@Override
	public Map<String, Map<Long, Set<Long>>> resolveAllOutlinks()
	{
		logger.trace("resolveAllOutlinks {}", toString());
		final EntityManager entityManager = factory.createEntityManager();
		try
		{
			final TransferableClassEntity classEntity = getTransferableClassEntity(entityManager);
			final Map<String, Map<Long, Set<Long>>> outlinkMap = OutlinkEntity.
					findAllOutlinks(entityManager, classEntity);
			return Collections.unmodifiableMap(outlinkMap);
		}
		finally
		{
			entityManager.close();
		}
	}

	/**
	 * Resolves all outlinks of this cache for the given type and returns outlinkId -> versionId mapping.<br/>
	 * The elements and versionIds aren't resolved! Use {@link #loadVersions(long)} instead.
	 * 
	 * @param type type of the outlinks.
	 * @return unmodifiable Map with all resolved outlinks of the given type.
	 */
	@Override
	public Map<Long, Set<Long>> resolveAllOutlinks(String type)
	{
		logger.trace("resolveAllOutlinks {}", toString());
		final EntityManager entityManager = factory.createEntityManager();
		try
		{
			final TransferableClassEntity classEntity = getTransferableClassEntity(entityManager);
			final Map<Long, Set<Long>> outlinkMap = OutlinkEntity.
					findAllOutlinks(entityManager, classEntity, type);
			return Collections.unmodifiableMap(outlinkMap);
		}
		finally
		{
			entityManager.close();
		}
	}
}
