/*
 * Stores one outgoing link per row, made of a version record, a link type and a numeric target id,
 * and offers static JPA helpers that read these rows back as nested maps or delete them. The read
 * methods turn type ids into type names. The first findAllOutlinks filters by class in memory
 * against a set of version ids it loads first; the other reads filter in the query. Callers pass
 * their own EntityManager. The delete-by-version, delete-by-type and deleteAll helpers run bulk
 * JPQL through executeUpdate, which needs an active transaction and leaves already loaded entities
 * in the persistence context, while deleting by element removes each loaded entity through the
 * EntityManager.
 */
package com.obbebex.ite.model.cache.impl;

import com.obbebex.ite.common.util.MapHelper;
import com.obbebex.ite.model.common.api.exception.BugException;

import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.EntityManager;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.ManyToOne;
import javax.persistence.NamedQueries;
import javax.persistence.NamedQuery;
import javax.persistence.Query;
import javax.persistence.Table;

@Entity
@Table(name = "outlink")
@NamedQueries({
    @NamedQuery(name=OutlinkEntity.QUERY_ALL_OUTLINKS, query=OutlinkEntity._QUERY_ALL_OUTLINKS),
    @NamedQuery(name=OutlinkEntity.QUERY_OUTLINK_TYPES, query=OutlinkEntity._QUERY_OUTLINK_TYPES),
    @NamedQuery(name=OutlinkEntity.QUERY_DELETE_BY_TYPE, query=OutlinkEntity._QUERY_DELETE_BY_TYPE),
    @NamedQuery(name=OutlinkEntity.QUERY_DELETE_BY_ELEMENT, query=OutlinkEntity._QUERY_DELETE_BY_ELEMENT),
    @NamedQuery(name=OutlinkEntity.QUERY_DELETE_BY_VERSION, query=OutlinkEntity._QUERY_DELETE_BY_VERSION),
    @NamedQuery(name=OutlinkEntity.QUERY_TRANS_CLASS, query=OutlinkEntity._QUERY_TRANS_CLASS)
})
public class OutlinkEntity {

    // Short names are the keys under which the JPQL in the underscore constants below is
    // registered by the NamedQueries annotation.
    protected static final String QUERY_ALL_OUTLINKS = "ite.cache.outlink.all";
    protected static final String QUERY_OUTLINK_TYPES = "ite.cache.outlink.types";
    protected static final String QUERY_TRANS_CLASS = "ite.cache.outlink.transferableclass";

    protected static final String QUERY_DELETE_BY_TYPE = "ite.cache.outlink.delete.by.type";
    protected static final String QUERY_DELETE_BY_ELEMENT = "ite.cache.outlink.delete.by.element";
    protected static final String QUERY_DELETE_BY_VERSION = "ite.cache.outlink.delete.by.version";

    // Column order here is relied on by position in findAllOutlinks: index 0 is the type id, 1 the
    // target id and 2 the version id.
    protected static final String _QUERY_ALL_OUTLINKS = "SELECT o.outlinkType.id, o.outlinkId, o.versionTransferable.versionId FROM OutlinkEntity o";
    protected static final String _QUERY_OUTLINK_TYPES = "SELECT o.id, o.outlinkType FROM OutlinkTypeEntity o";
    protected static final String _QUERY_TRANS_CLASS = "SELECT v.versionId FROM VersionTransferableEntity v WHERE v.transferableClass = :class";

    // LIKE lets the type argument carry % or _ wildcards; a type without wildcards matches only
    // that type name.
    protected static final String _QUERY_DELETE_BY_TYPE = "DELETE FROM OutlinkEntity o WHERE o.versionTransferable = :version AND o.outlinkType.outlinkType LIKE :type";
    protected static final String _QUERY_DELETE_BY_ELEMENT = "DELETE FROM OutlinkEntity o WHERE o.versionTransferable.transferableClass = :class AND o.versionTransferable.elementId = :eid";
    protected static final String _QUERY_DELETE_BY_VERSION = "DELETE FROM OutlinkEntity o WHERE o.versionTransferable = :version";

    // Generated when the entity is persisted; equals and hashCode compare only this value.
    @Id
    @GeneratedValue
    private long id;
    @ManyToOne
    private VersionTransferableEntity versionTransferable;
    @ManyToOne
    private OutlinkTypeEntity outlinkType;
    @Column
    private long outlinkId;

    // Builds a map from type name to target id to the set of version ids, for every outlink whose
    // version belongs to the class. All outlink rows are loaded and then filtered in memory
    // against the class's version ids. Example: rows (type 3, target 42, version 7) and (3, 42,
    // 9), with both versions in the class and type 3 named "ref", give {"ref": {42: {7, 9}}}.
    public static Map<String, Map<Long, Set<Long>>> findAllOutlinks(final EntityManager entityManager, final TransferableClassEntity classEntity)
    {
    	Map<Long, String> typeMap = getOutlinkTypeMap(entityManager);
    	Set<Long> versionIdSet = getTransferableClassIds(entityManager, classEntity);

		Query query = entityManager.createNamedQuery(QUERY_ALL_OUTLINKS);
    	List<Object[]> resultList = query.getResultList();
    	Map<String, Map<Long, Set<Long>>> resultMap = new HashMap<String, Map<Long,Set<Long>>>();
    	for (Object[] values : resultList) {
        	Long versionId = (Long)values[2];
        	if (versionIdSet.contains(versionId)) {
            	Long typeId = (Long)values[0];
            	String typeName = typeMap.get(typeId);
            	Long outlinkId = (Long)values[1];

            	// Repeated (type, target, version) triples add the version only once, because it
            	// goes into a set.
            	Map<Long, Set<Long>> subMap = MapHelper.getOrCreateSubMap(resultMap, typeName);
            	Set<Long> subSet = MapHelper.getOrCreateSubSet(subMap, outlinkId);
            	subSet.add(versionId);
        	}
		}
    	return resultMap;
    }

	// Loads the version ids of the class into a set for fast lookup in the filter above; if the
	// class has no versions, the outlink map comes back empty.
	private static Set<Long> getTransferableClassIds(final EntityManager entityManager,
			final TransferableClassEntity classEntity) {
		Query query = entityManager.createNamedQuery(QUERY_TRANS_CLASS);
		query.setParameter("class", classEntity);
		List<Long> resultList = query.getResultList();
		Set<Long> versionIdSet = new HashSet<Long>(resultList);
		return versionIdSet;
	}

	// Loads the id-to-name table of all link types on each findAllOutlinks call.
	private static Map<Long, String> getOutlinkTypeMap(final EntityManager entityManager) {
		Query query = entityManager.createNamedQuery(QUERY_OUTLINK_TYPES);
    	List<Object[]> resultList = query.getResultList();
    	Map<Long, String> typeMap = new HashMap<Long, String>();
    	for (Object[] values : resultList) {
        	Long id = (Long)values[0];
        	String typeName = (String)values[1];
        	typeMap.put(id, typeName);
		}
		return typeMap;
	}

    // Returns version id to element id for every version that links to the given target under the
    // given type id. If a version has several matching rows, it still gives one entry, since its
    // element id is the same in each.
    public static Map<Long, Long> findOutlinkIds(final EntityManager entityManager, final Long typeId, final long outlinkId)
    {
    	String queryString = "SELECT o.versionTransferable.versionId, o.versionTransferable.elementId FROM OutlinkEntity o WHERE o.outlinkType.id = :tid AND o.outlinkId = :oid";
		Query query = entityManager.createQuery(queryString);
		query.setParameter("tid", typeId);
		query.setParameter("oid", outlinkId);
    	List<Object[]> resultList = query.getResultList();
    	Map<Long, Long> resultMap = new HashMap<Long, Long>();
    	for (Object[] values : resultList) {
    		Long versionId = (Long)values[0];
    		Long elementId = (Long)values[1];
    		resultMap.put(versionId, elementId);
		}
    	return resultMap;
    }

    // Filters by class and by type-name pattern in the query itself, so the result has no type
    // level: it maps target id to the versions linking to it.
    public static Map<Long, Set<Long>> findAllOutlinks(final EntityManager entityManager, final TransferableClassEntity classEntity, final String type)
    {
		String queryString = "SELECT o.outlinkId, o.versionTransferable.versionId FROM OutlinkEntity o WHERE o.versionTransferable.transferableClass =:class AND o.outlinkType.outlinkType LIKE :type";
		Query query = entityManager.createQuery(queryString);
		query.setParameter("class", classEntity);
		query.setParameter("type", type);
		List<Object[]> resultList = query.getResultList();
    	Map<Long, Set<Long>> resultMap = new HashMap<Long, Set<Long>>();
    	for (Object[] values : resultList) {
    		Long outlinkId = (Long)values[0];
    		Long versionId = (Long)values[1];
    		Set<Long> subSet = MapHelper.getOrCreateSubSet(resultMap, outlinkId);
    		subSet.add(versionId);
		}
		return resultMap;
    }

    // Bulk-deletes every outlink whose version belongs to the class.
    public static void deleteAll(final EntityManager entityManager, final TransferableClassEntity classEntity) {
 		String queryString = "DELETE FROM OutlinkEntity o WHERE o.versionTransferable.transferableClass = :class";
		Query query = entityManager.createQuery(queryString);
		query.setParameter("class", classEntity);
		query.executeUpdate();
	}

	// Bulk-deletes all outlinks of one version, whatever their type.
	public static void deleteReferences(final EntityManager entityManager,
			final VersionTransferableEntity entity) {
		Query query = entityManager.createNamedQuery(QUERY_DELETE_BY_VERSION);
		query.setParameter("version", entity);
		query.executeUpdate();
	}

	// Bulk-deletes the outlinks of one version whose type name matches the LIKE pattern.
	public static void deleteReferences(final EntityManager entityManager,
			final VersionTransferableEntity entity, final String type) {
		Query query = entityManager.createNamedQuery(QUERY_DELETE_BY_TYPE);
		query.setParameter("version", entity);
		query.setParameter("type", type);
		query.executeUpdate();
	}

	// Returns the outlinks of one version as managed entities.
	public static List<OutlinkEntity> findReferences(final EntityManager entityManager,
			final VersionTransferableEntity entity) {
		String queryString = "SELECT o FROM OutlinkEntity o WHERE o.versionTransferable = :version";
		Query query = entityManager.createQuery(queryString);
		query.setParameter("version", entity);
		List<OutlinkEntity> resultList = query.getResultList();
		return resultList;
	}

	// Groups one version's outlinks as type name to target id to entity. Within a version, each
	// type and target id pair may occur only once; a second row throws BugException with that
	// row's id. The empty case returns Collections.emptyMap, which rejects puts, while a non-empty
	// result is a mutable HashMap.
	public static Map<String, Map<Long, OutlinkEntity>> findReferencesAsMap(final EntityManager entityManager,
			final VersionTransferableEntity entity) {
		List<OutlinkEntity> list = findReferences(entityManager, entity);
		if (list.isEmpty()) {
			return Collections.emptyMap();
		}
		Map<String, Map<Long, OutlinkEntity>> resultMap = new HashMap<String, Map<Long,OutlinkEntity>>();
		for (OutlinkEntity outlinkEntity : list) {
			String type = outlinkEntity.getOutlinkType().getOutlinkType();
			long outlinkId = outlinkEntity.getOutlinkId();
			Map<Long, OutlinkEntity> subMap = MapHelper.getOrCreateSubMap(resultMap, type);

			if (subMap.containsKey(outlinkId)) {
				throw new BugException("Too many outlinks for same id and version "+outlinkEntity.getId());
			}
			subMap.put(outlinkId, outlinkEntity);
		}
		return resultMap;
	}

	// Loads the element's outlinks and removes each through the EntityManager, so the persistence
	// context sees the removal; the rows leave the database at flush or commit.
	public static void deleteReferences(final EntityManager entityManager,
			final TransferableClassEntity classEntity, final long elementId) {
		String queryString = "SELECT o FROM OutlinkEntity o WHERE o.versionTransferable.transferableClass = :class AND o.versionTransferable.elementId = :eid";
		Query query = entityManager.createQuery(queryString);
		query.setParameter("class", classEntity);
		query.setParameter("eid", elementId);
		List<OutlinkEntity> resultList = query.getResultList();
		for (OutlinkEntity entity : resultList) {
			entityManager.remove(entity);
		}
	}

    // JPA instantiates loaded rows through this no-argument constructor; application code uses the
    // three-argument one.
    @Deprecated
    public OutlinkEntity() {
	}

	// The id stays 0 until the entity is persisted and the generator assigns it.
	public OutlinkEntity(final VersionTransferableEntity versionTransferable,
			final OutlinkTypeEntity outlinkType, final long outlinkId) {
		this.versionTransferable = versionTransferable;
		this.outlinkType = outlinkType;
		this.outlinkId = outlinkId;
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		// Folds the 64-bit id into an int by XORing its halves; for example, id 1 gives 31 * 1 + 1
		// = 32.
		result = prime * result + (int) (id ^ (id >>> 32));
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		// Comparing classes exactly means an instance of a subclass never equals a plain instance
		// with the same id.
		if (getClass() != obj.getClass())
			return false;
		OutlinkEntity other = (OutlinkEntity) obj;
		if (id != other.id)
			return false;
		return true;
	}

	public long getId() {
		return id;
	}

	public VersionTransferableEntity getVersionTransferable() {
		return versionTransferable;
	}

	public OutlinkTypeEntity getOutlinkType() {
		return outlinkType;
	}

	public long getOutlinkId() {
		return outlinkId;
	}

}
