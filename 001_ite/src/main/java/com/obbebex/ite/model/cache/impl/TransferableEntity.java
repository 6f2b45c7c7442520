/*
 * Stores one binary payload per id in the "transferable" table, each row with a timestamp and a
 * many-to-one link to a TransferableClassEntity. The static helpers take an EntityManager and a
 * class entity and run the named queries declared on the type, so every lookup and the bulk delete
 * covers only rows of that class. Equality and hashing rest on the id alone, matching the @Id
 * column.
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
import javax.persistence.Query;
import javax.persistence.Table;

@Entity
@Table(name = "transferable")
@NamedQueries({
// Each query name is bound to the JPQL text in the matching underscore constant, and every query
// takes one :class parameter, which the static helpers fill in.
@NamedQuery(name = TransferableEntity.QUERY_ALL_IDS,
			query = TransferableEntity._QUERY_ALL_IDS),
@NamedQuery(name = TransferableEntity.QUERY_MAX_TIMESTAMP,
			query = TransferableEntity._QUERY_MAX_TIMESTAMP),
@NamedQuery(name = TransferableEntity.QUERY_DELETE_ALL,
			query = TransferableEntity._QUERY_DELETE_ALL),
@NamedQuery(name = TransferableEntity.QUERY_ALL_IDS_TIMESTAMPS,
			query = TransferableEntity._QUERY_ALL_IDS_TIMESTAMPS)
})
public class TransferableEntity {
	
	protected static final String QUERY_ALL_IDS = "ite.cache.transferable.allids";
	protected static final String _QUERY_ALL_IDS = "SELECT t.id FROM TransferableEntity t WHERE t.transferableClass = :class ORDER BY t.id";
	
	protected static final String QUERY_MAX_TIMESTAMP = "ite.cache.transferable.maxtimestamp";
	protected static final String _QUERY_MAX_TIMESTAMP = "SELECT Max(t.timestamp) FROM TransferableEntity t WHERE t.transferableClass = :class";
	
	protected static final String QUERY_DELETE_ALL = "ite.cache.transferable.deleteall";
	protected static final String _QUERY_DELETE_ALL = "DELETE FROM TransferableEntity t WHERE t.transferableClass = :class";
	
	protected static final String QUERY_ALL_IDS_TIMESTAMPS = "ite.cache.transferable.allidstimestamps";
	protected static final String _QUERY_ALL_IDS_TIMESTAMPS = "SELECT t.id, t.timestamp FROM TransferableEntity t WHERE t.transferableClass = :class";
	
	@Lob
	@Column(columnDefinition="blob(100M)")
	private byte[] content;
	
	@Id
	private long id;
	
	@Column
	private long timestamp;
	
	@ManyToOne
	private TransferableClassEntity transferableClass;
	
	
	// The ORDER BY in the query returns the class's ids in ascending order, and an empty list when
	// the class has no rows.
	public static List<Long> findAllIds(final EntityManager entityManager, final TransferableClassEntity classEntity) {
		final Query query = entityManager.createNamedQuery(QUERY_ALL_IDS);
		query.setParameter("class", classEntity);
		final List<Long> resultList = query.getResultList();
		return resultList;
	}
	
	// A MAX aggregate returns a single row, so a class with no rows yields null rather than an
	// exception.
	public static Long findLargestTimestamp(final EntityManager entityManager, final TransferableClassEntity classEntity) {
		final Query query = entityManager.createNamedQuery(QUERY_MAX_TIMESTAMP);
		query.setParameter("class", classEntity);
		return (Long) query.getSingleResult();
	}
	
	// executeUpdate needs an active transaction, and like any JPA bulk delete it does not update
	// entities already loaded into the persistence context.
	public static void deleteAll(final EntityManager entityManager, final TransferableClassEntity classEntity) {
		final Query query = entityManager.createNamedQuery(QUERY_DELETE_ALL);
		query.setParameter("class", classEntity);
		query.executeUpdate();
	}
	
	// Builds an id-to-timestamp map from the two-column rows; ids are the primary key, so no entry
	// is overwritten, and the HashMap keeps no order.
	public static Map<Long, Long> findAllIdsAndTimestamp(final EntityManager entityManager, final TransferableClassEntity classEntity) {
		final Query query = entityManager.createNamedQuery(QUERY_ALL_IDS_TIMESTAMPS);
		query.setParameter("class", classEntity);
		final List<Object[]> resultList = query.getResultList();
		final Map<Long, Long> resultMap = new HashMap<Long, Long>();
		for(final Object[] values : resultList) {
			final Long id = (Long) values[0];
			final Long timestamp = (Long) values[1];
			resultMap.put(id, timestamp);
		}
		return resultMap;
	}

	// No-argument constructor for the JPA provider to instantiate rows; it leaves the class link
	// null.
	@Deprecated
	public TransferableEntity() {
	}
	
	// Throws NullPointerException without a class entity, so toString can read its class name;
	// content may be null.
	public TransferableEntity(final long id,
							  final TransferableClassEntity transferableClass,
							  final byte[] content,
							  final long timestamp) {
		
		if(transferableClass == null) {
			throw new NullPointerException();
		}
		
		this.id = id;
		this.transferableClass = transferableClass;
		this.content = content;
		this.timestamp = timestamp;
		
	}
	
	public byte[] getContent() {
		return this.content;
	}
	
	public long getId() {
		return this.id;
	}
	
	public long getTimestamp() {
		return this.timestamp;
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
		if (getClass() != obj.getClass()) { return false; }
		final TransferableEntity other = (TransferableEntity) obj;
		if (id != other.id) { return false; }
		return true;
	}

	@Override
	public int hashCode() {
		// Folds the id's high 32 bits onto the low ones: id 5 gives 31 + 5 = 36, and id 4294967296
		// folds to 1, giving 32.
		final int prime = 31;
		int result = 1;
		result = prime * result + (int) (id ^ (id >>> 32));
		return result;
	}
	
	@Override
	public String toString() {
		// Prints the linked class name followed by the id in brackets, so id 12 ends in " [12]".
		return new StringBuilder(String.valueOf(this.transferableClass.getClassName()))
				.append(" [").append(this.id).append("]").toString();
	}
	

}
