/*
 * Stores every version of an element as its own row in the "versiontransferable" table. versionId
 * is the primary key, elementId groups the versions of one element and internalVersionNumber
 * orders them, and each row holds a binary payload, a timestamp and a link to a
 * TransferableClassEntity. The static helpers all take an EntityManager and a class entity and
 * filter on it; some run the named queries declared on the type, others build JPQL inline, and the
 * per-element ones add an :eid parameter. Lookups of a single version turn a missing row into null
 * instead of an exception. Equality and hashing use versionId alone.
 */
package com.obbebex.ite.model.cache.impl;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.EntityManager;
import javax.persistence.Id;
import javax.persistence.Lob;
import javax.persistence.ManyToOne;
import javax.persistence.NamedQueries;
import javax.persistence.NamedQuery;
import javax.persistence.NoResultException;
import javax.persistence.Query;
import javax.persistence.Table;

@Entity
@Table(name = "versiontransferable")
@NamedQueries({
// Names are bound to the underscore-prefixed JPQL strings below; only these seven queries are
// named, and the per-element lookups build their JPQL inline in the methods.
@NamedQuery(name = VersionTransferableEntity.QUERY_DELETE_ALL,
			query = VersionTransferableEntity._QUERY_DELETE_ALL),
@NamedQuery(name = VersionTransferableEntity.QUERY_ALL_VERSION_IDS,
			query = VersionTransferableEntity._QUERY_ALL_VERSION_IDS),
@NamedQuery(name = VersionTransferableEntity.QUERY_LATEST_VERSION,
			query = VersionTransferableEntity._QUERY_LATEST_VERSION),
@NamedQuery(name = VersionTransferableEntity.QUERY_LARGEST_TIMESTAMP,
			query = VersionTransferableEntity._QUERY_LARGEST_TIMESTAMP),
@NamedQuery(name = VersionTransferableEntity.QUERY_ALL_IDS_NUMBERS,
			query = VersionTransferableEntity._QUERY_ALL_IDS_NUMBERS),
@NamedQuery(name = VersionTransferableEntity.QUERY_ALL_IDS_TIMESTAMPS,
			query = VersionTransferableEntity._QUERY_ALL_IDS_TIMESTAMPS),
@NamedQuery(name = VersionTransferableEntity.QUERY_ALL_IDS,
			query = VersionTransferableEntity._QUERY_ALL_IDS)
})
public class VersionTransferableEntity {
	
	protected static final String QUERY_ALL_IDS = "ite.cache.versiontransferable.allids";
	protected static final String QUERY_ALL_IDS_NUMBERS = "ite.cache.versiontransferable.allidsandnumbers";
	protected static final String QUERY_ALL_IDS_TIMESTAMPS = "ite.cache.versiontransferable.allidsandtimestamps";
	
	protected static final String QUERY_LATEST_VERSION = "ite.cache.versiontransferable.latestversion";
	
	protected static final String QUERY_ALL_VERSION_IDS = "ite.cache.versiontransferable.allversionids";
	
	protected static final String QUERY_DELETE_ALL = "ite.cache.versiontransferable.deleteall";
	
	protected static final String QUERY_LARGEST_TIMESTAMP = "ite.cache.versiontransferable.largesttimestamp";
	protected static final String _QUERY_LARGEST_TIMESTAMP = "SELECT Max(vt.timestamp) FROM VersionTransferableEntity vt WHERE vt.transferableClass = :class";
	
	// Selects versionId first and elementId second; findAllIds relies on this column order when it
	// casts the row values.
	protected static final String _QUERY_ALL_IDS = "SELECT vt.versionId, vt.elementId FROM VersionTransferableEntity vt WHERE vt.transferableClass = :class";
	
	protected static final String _QUERY_ALL_IDS_NUMBERS = "SELECT vt.versionId, vt.internalVersionNumber FROM VersionTransferableEntity vt WHERE vt.transferableClass = :class";
	
	protected static final String _QUERY_ALL_IDS_TIMESTAMPS = "SELECT vt.versionId, vt.timestamp FROM VersionTransferableEntity vt WHERE vt.transferableClass = :class";
	
	// Sorts the highest number first, so findLatestVersion, which caps the result at one row, gets
	// the highest internalVersionNumber.
	protected static final String _QUERY_LATEST_VERSION = "SELECT vt FROM VersionTransferableEntity vt WHERE vt.transferableClass = :class AND vt.elementId = :eid ORDER BY vt.internalVersionNumber DESC";
	
	protected static final String _QUERY_ALL_VERSION_IDS = "SELECT vt.versionId FROM VersionTransferableEntity vt WHERE vt.transferableClass = :class";
	
	protected static final String _QUERY_DELETE_ALL = "DELETE FROM VersionTransferableEntity t WHERE t.transferableClass = :class";
	
	// Primary key of one version, as opposed to elementId, which many rows share.
	@Id
	private long versionId;
	
	@Column
	private long elementId;
	
	@Column
	private int internalVersionNumber;
	
	@Column
	private long timestamp;
	
	@ManyToOne
	private TransferableClassEntity transferableClass;
	

	@Lob
	@Column(columnDefinition="blob(100M)")
	private byte[] content;
	
	
	// Returns the version ids of every row of the class, in an order the query does not fix.
	public static List<Long> findAllVersionIds(final EntityManager entityManager, final TransferableClassEntity classEntity) {
		final Query query = entityManager.createNamedQuery(QUERY_ALL_VERSION_IDS);
		query.setParameter("class", classEntity);
		final List<Long> resultList = query.getResultList();				
		return resultList;
	}
	
	// Bulk-deletes all versions of one element within the class; it needs an active transaction
	// and bypasses entities already loaded in the persistence context.
	public static void deleteElement(final EntityManager entityManager, final TransferableClassEntity classEntity, final long elementId) {
		final String queryString = "DELETE FROM VersionTransferableEntity t WHERE t.transferableClass = :class AND t.elementId = :eid";
		final Query query = entityManager.createQuery(queryString);
		query.setParameter("class", classEntity);
		query.setParameter("eid", elementId);
		query.executeUpdate();
	}
	
	// MAX over no rows yields a single null row, so an empty class already returns null; the
	// NoResultException branch also turns a no-row result into null.
	public static Long findLargestTimestamp(final EntityManager entityManager, final TransferableClassEntity classEntity) {
		final Query query = entityManager.createNamedQuery(QUERY_LARGEST_TIMESTAMP);
		query.setParameter("class", classEntity);
		try {
			return (Long) query.getSingleResult();
		} catch(final NoResultException e) {
			return null;
		}
	}
	
	// Map from versionId to timestamp; versionId is unique, so each row yields its own entry.
	public static Map<Long, Long> findAllIdsAndTimestamp(final EntityManager entityManager, final TransferableClassEntity classEntity) {
		final Query query = entityManager.createNamedQuery(QUERY_ALL_IDS_TIMESTAMPS);
		query.setParameter("class", classEntity);
		final List<Object[]> resultList = query.getResultList();
		final Map<Long, Long> resultMap = new HashMap<Long, Long>();
		for(final Object[] values : resultList) {
			final Long versionId = (Long) values[0];
			final Long timestamp = (Long) values[1];
			resultMap.put(versionId, timestamp);
		}
		return resultMap;
	}
	
	// Map from versionId to internalVersionNumber; the second column is cast to Integer because
	// the field is an int.
	public static Map<Long, Integer> findAllIdsAndNumbers(final EntityManager entityManager, final TransferableClassEntity classEntity) {
		final Query query = entityManager.createNamedQuery(QUERY_ALL_IDS_NUMBERS);
		query.setParameter("class", classEntity);
		final List<Object[]> resultList = query.getResultList();
		final Map<Long, Integer> resultMap = new HashMap<Long, Integer>();
		for(final Object[] values : resultList) {
			final Long versionId = (Long) values[0];
			final Integer versionNumber = (Integer) values[1];
			resultMap.put(versionId, versionNumber);
		}
		return resultMap;
	}
	
	public static void deleteAll(final EntityManager entityManager, final TransferableClassEntity classEntity) {
		final Query query = entityManager.createNamedQuery(QUERY_DELETE_ALL);
		query.setParameter("class", classEntity);
		query.executeUpdate();
	}

	// Version ids of one element sorted by ascending internalVersionNumber, so the last entry
	// belongs to the highest number.
	public static List<Long> findVersionIds(final EntityManager entityManager, final TransferableClassEntity classEntity, final long elementId) {
		
		final String queryString = "SELECT vt.versionId FROM VersionTransferableEntity vt WHERE vt.transferableClass = :class AND vt.elementId = :eid ORDER BY vt.internalVersionNumber";
		
		final Query query = entityManager.createQuery(queryString);
		query.setParameter("class", classEntity);
		query.setParameter("eid", elementId);
		final List<Long> resultList = query.getResultList();				
		return resultList;
			
	}
	
	// No DISTINCT is used, so an element with three versions appears three times in the list.
	public static List<Long> findAllElementIds(final EntityManager entityManager, final TransferableClassEntity classEntity) {
		
		final String queryString = "SELECT vt.elementId FROM VersionTransferableEntity vt WHERE vt.transferableClass = :class";
		
		final Query query = entityManager.createQuery(queryString);
		query.setParameter("class", classEntity);
		final List<Long> resultList = query.getResultList();				
		return resultList;
			
	}	
	
	// Version numbers of one element in ascending order, for example [1, 2, 5] when versions 3 and
	// 4 are absent.
	public static List<Integer> findVersionNumbers(final EntityManager entityManager, final TransferableClassEntity classEntity, final long elementId) {
		
		final String queryString = "SELECT vt.internalVersionNumber FROM VersionTransferableEntity vt WHERE vt.transferableClass = :class AND vt.elementId = :eid ORDER BY vt.internalVersionNumber";
		
		final Query query = entityManager.createQuery(queryString);
		query.setParameter("class", classEntity);
		query.setParameter("eid", elementId);
		final List<Integer> resultList = query.getResultList();				
		return resultList;
			
	}
	
	// Keyed by version number: if two rows of an element shared a number, the later row in the
	// result would replace the earlier one in the map.
	public static Map<Integer, Long> findVersionNumbersAndIds(final EntityManager entityManager, final TransferableClassEntity classEntity, final long elementId) {
		
		final String queryString = "SELECT vt.internalVersionNumber, vt.versionId FROM VersionTransferableEntity vt WHERE vt.transferableClass = :class AND vt.elementId = :eid";
		
		final Query query = entityManager.createQuery(queryString);
		query.setParameter("class", classEntity);
		query.setParameter("eid", elementId);
		final List<Object[]> resultList = query.getResultList();		
		final Map<Integer, Long> resultMap = new HashMap<Integer, Long>();
		for(final Object[] values : resultList) {
			final Integer versionNumber = (Integer) values[0];
			final Long versionId = (Long) values[1];
			resultMap.put(versionNumber, versionId);
		}
			
		return resultMap;
	}
	
	// Returns a versionId-to-elementId map, taking the columns in the order the named query
	// selects them.
	public static Map<Long, Long> findAllIds(final EntityManager entityManager, final TransferableClassEntity classEntity) {
		final Query query = entityManager.createNamedQuery(QUERY_ALL_IDS);
		query.setParameter("class", classEntity);
		final List<Object[]> resultList = query.getResultList();
		final Map<Long, Long> resultMap = new HashMap<Long, Long>();
		for(final Object[] values : resultList) {
			final Long versionId = (Long) values[0];
			final Long elementId = (Long) values[1];
			resultMap.put(versionId, elementId);
		}
		return resultMap;
	}
	
	// All versions of one element as entities; the query has no ORDER BY, so their order is left
	// to the database.
	public static List<VersionTransferableEntity> findVersions(final EntityManager entityManager, final TransferableClassEntity classEntity, final long elementId) {
		
		final String queryString = "SELECT vt FROM VersionTransferableEntity vt WHERE vt.transferableClass = :class AND vt.elementId = :eid";
		
		final Query query = entityManager.createQuery(queryString);
		query.setParameter("class", classEntity);
		query.setParameter("eid", elementId);
		final List<VersionTransferableEntity> resultList = query.getResultList();
		return resultList;
		
	}
	
	// getSingleResult throws NoResultException when no row matches, and that case becomes null
	// here; more than one match raises NonUniqueResultException, which is not caught.
	public static Long findVersionId(final EntityManager entityManager, final TransferableClassEntity classEntity, final long elementId, final int internalVersionNumber) {
		
		final String queryString = "SELECT vt.versionId FROM VersionTransferableEntity vt WHERE vt.transferableClass = :class AND vt.elementId = :eid AND vt.internalVersionNumber = :vn";
		
		final Query query = entityManager.createQuery(queryString);
		query.setParameter("class", classEntity);
		query.setParameter("eid", elementId);
		query.setParameter("vn", internalVersionNumber);
		try {
			return (Long) query.getSingleResult();
		} catch(final NoResultException e) {
			return null;
		}
		
	}
	
	// Uses the same filter as findVersionId but loads the whole entity, returning null when the
	// element has no version with that number.
	public static VersionTransferableEntity findVersion(final EntityManager entityManager, final TransferableClassEntity classEntity, final long elementId, final int internalVersionNumber) {
		
		final String queryString = "SELECT vt FROM VersionTransferableEntity vt WHERE vt.transferableClass = :class AND vt.elementId = :eid AND vt.internalVersionNumber = :vn";
		
		final Query query = entityManager.createQuery(queryString);
		query.setParameter("class", classEntity);
		query.setParameter("eid", elementId);
		query.setParameter("vn", internalVersionNumber);
		try {
			return (VersionTransferableEntity) query.getSingleResult();
		} catch(final NoResultException e) {
			return null;
		}
		
	}
	
	// Takes the first row of the descending named query with setMaxResults(1), so only the
	// highest-numbered version is loaded; null when the element has no versions.
	public static VersionTransferableEntity findLatestVersion(final EntityManager entityManager, final TransferableClassEntity classEntity, final long elementId) {
		
		final Query query = entityManager.createNamedQuery(QUERY_LATEST_VERSION);
		query.setParameter("class", classEntity);
		query.setParameter("eid", elementId);
		query.setMaxResults(1);
		final List<VersionTransferableEntity> resultList = query.getResultList();
		if(resultList.isEmpty()) {
			return null;
		} else {
			return resultList.get(0);
		}
		
	}
	
	
	// No-argument constructor for the JPA provider; it leaves the class link null.
	@Deprecated
	public VersionTransferableEntity() {
		
	}

	// Throws NullPointerException for a null class entity, so toString can dereference it;
	// versionId is the primary key and must be unique.
	public VersionTransferableEntity(final long versionId, 
									 final long elementId, 
									 final int internalVersionNumber,
									 final TransferableClassEntity transferableClass,
									 final byte[] content,
									 final long timestamp) {
												
		if(transferableClass == null) {
			throw new NullPointerException();
		}
		
		this.versionId = versionId;
		this.elementId = elementId;
		this.internalVersionNumber = internalVersionNumber;
		this.transferableClass = transferableClass;
		this.content = content;
		this.timestamp = timestamp;
		
	}
	
	public byte[] getContent() {
		return this.content;
	}
	
	public long getElementId() {
		return this.elementId;
	}
	
	public long getVersionId() {
		return this.versionId;
	}
	
	public long getTimestamp() {
		return this.timestamp;
	}
	
	// Widens the stored int to long.
	public long getInternalVersionNumber() {
		return this.internalVersionNumber;
	}
	
	public TransferableClassEntity getTransferableClass() {
		return this.transferableClass;
	}
		
	public void setContent(final byte[] content) {
		this.content = content;
	}
	
	public void setTimestamp(final long timestamp) {
		this.timestamp = timestamp;
	}
	
	
	
	@Override
	public boolean equals(Object obj) {
		if (this == obj) { return true; }
		if (obj == null) { return false; }
		// Requires an exact class match, so a subclass instance never equals a
		// VersionTransferableEntity with the same versionId.
		if (getClass() != obj.getClass()) { return false; }
		final VersionTransferableEntity other = (VersionTransferableEntity) obj;
		if (versionId != other.versionId) { return false; }
		return true;
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		// Folds the high 32 bits of versionId onto the low ones: versionId 42 gives 31 + 42 = 73.
		result = prime * result + (int) (versionId ^ (versionId >>> 32));
		return result;
	}
	
	@Override
	public String toString() {
		// Prints the class name, then elementId and versionId, so element 7 with version 42 ends
		// in " [7/42]".
		return new StringBuilder(String.valueOf(this.transferableClass.getClassName()))
				.append(" [").append(this.elementId).append("/").append(this.versionId).append("]").toString();
	}

	

}
