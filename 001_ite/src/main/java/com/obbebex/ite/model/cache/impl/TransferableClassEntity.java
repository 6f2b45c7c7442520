package com.obbebex.ite.model.cache.impl;

import java.util.List;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.EntityManager;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.NamedQueries;
import javax.persistence.NamedQuery;
import javax.persistence.Query;
import javax.persistence.Table;

/**
 * One row per cached transferable class, named by its full class name. The TransferableEntity and
 * VersionTransferableEntity rows of a class point at this row, so all queries of one cache are
 * scoped by it.
 */
@Entity
@Table(name = "transferableclass")
@NamedQueries({
@NamedQuery(name = TransferableClassEntity.QUERY_BY_NAME,
			query = TransferableClassEntity._QUERY_BY_NAME)
})
public class TransferableClassEntity {
	
	protected static final String QUERY_BY_NAME = "ite.cache.transferableclass.byname";
	protected static final String _QUERY_BY_NAME = "SELECT c FROM TransferableClassEntity c WHERE c.className = :name";
	
	// The id is generated on persist, so getId can be read right after persisting a new row.
	@Id
	@GeneratedValue
	private long id;
	
	@Column(unique = true, nullable = false)
	private String className;
	
	
	/**
	 * Returns the row of the named class, or null when the class has no row yet.
	 */
	public static TransferableClassEntity findByName(final EntityManager entityManager, final String className) {
		final Query query = entityManager.createNamedQuery(QUERY_BY_NAME);
		query.setParameter("name", className);
		final List<TransferableClassEntity> resultList = query.getResultList();
		if (resultList.isEmpty()) {
			return null;
		}
		return resultList.get(0);
	}

	// JPA needs a no-argument constructor to load rows. It is deprecated so other code uses the
	// full constructor.
	@Deprecated
	public TransferableClassEntity() {
	}
	
	public TransferableClassEntity(final String className) {
		if (className == null) {
			throw new NullPointerException();
		}
		this.className = className;
	}
	
	public long getId() {
		return this.id;
	}
	
	public String getClassName() {
		return this.className;
	}
	
	
	// Equality and hashCode use only the generated id.
	@Override
	public boolean equals(Object obj) {
		if (this == obj) { return true; }
		if (obj == null) { return false; }
		if (getClass() != obj.getClass()) { return false; }
		final TransferableClassEntity other = (TransferableClassEntity) obj;
		if (id != other.id) { return false; }
		return true;
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + (int) (id ^ (id >>> 32));
		return result;
	}
	
	@Override
	public String toString() {
		return new StringBuilder(String.valueOf(this.className))
				.append(" [").append(this.id).append("]").toString();
	}

}
