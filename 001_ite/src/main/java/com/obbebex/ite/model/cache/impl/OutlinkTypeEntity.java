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
 * One row per outlink type name. OutlinkEntity rows refer to it, and the outlink queries match
 * the name in outlinkType.
 */
@Entity
@Table(name = "outlinktype")
@NamedQueries({
    @NamedQuery(name=OutlinkTypeEntity.QUERY_BY_NAME, query=OutlinkTypeEntity._QUERY_BY_NAME)
})
public class OutlinkTypeEntity {

    protected static final String QUERY_BY_NAME = "ite.cache.outlinktype.byname";
    protected static final String _QUERY_BY_NAME = "SELECT t FROM OutlinkTypeEntity t WHERE t.outlinkType = :name";

    // The id is generated on persist, so getId can be read right after persisting a new row.
    @Id
    @GeneratedValue
    private long id;
    @Column(unique = true, nullable = false)
    private String outlinkType;

    // Returns the row of the named type, or null when the type has no row yet. The name is
    // compared exactly, not with LIKE.
    public static OutlinkTypeEntity findByName(final EntityManager entityManager, final String typeName)
    {
    	Query query = entityManager.createNamedQuery(QUERY_BY_NAME);
    	query.setParameter("name", typeName);
    	List<OutlinkTypeEntity> resultList = query.getResultList();
    	if (resultList.isEmpty()) {
    		return null;
    	}
    	return resultList.get(0);
    }

    // This no-argument constructor is for JPA. Application code uses the constructor below.
    @Deprecated
    public OutlinkTypeEntity() {
	}

	public OutlinkTypeEntity(final String outlinkType) {
		this.outlinkType = outlinkType;
	}

	// Hashing and equality use only the generated id.
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + (int) (id ^ (id >>> 32));
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		OutlinkTypeEntity other = (OutlinkTypeEntity) obj;
		if (id != other.id)
			return false;
		return true;
	}

	public long getId() {
		return id;
	}

	public String getOutlinkType() {
		return outlinkType;
	}

}
