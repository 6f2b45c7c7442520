package com.obbebex.ite.model.common.impl.attributeset;

import com.obbebex.ite.model.common.api.attributes.AttributeSet;
import com.obbebex.ite.model.common.impl.attributes.AttributeVendorInfoImpl;
import com.obbebex.ite.model.common.impl.attributes.VendorInfo;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.locks.ReentrantReadWriteLock;

/**
 * Attribute-Set cache.
 */
public class AttributeSetManagerCache {
	/** LOCK */
	private final ReentrantReadWriteLock lock;
	/** ID */
	private final Map<Long,AttributeSet> attributeSetIdMap;
	/** Name */
	private final Map<String,Long> attributeSetNameMap;
	/** AttributeVendor (vendor) */
	private final Map<VendorInfo,Long> attributeSetVendorMap;
	/** Constructor */
	public AttributeSetManagerCache() {
		// The id map holds the sets, and the name and vendor maps hold ids pointing into it. All
		// three are read and written only under this lock.
		lock = new ReentrantReadWriteLock();
		attributeSetIdMap = new HashMap<Long,AttributeSet>();
		attributeSetNameMap = new HashMap<String,Long>();
		attributeSetVendorMap = new HashMap<VendorInfo,Long>();
	}
	/**
	 * Get Attribute-Set with this ID.
	 * @param id id
	 * @return Attribute-Set or null if there is none.
	 */
	protected AttributeSet getAttributeSet(Long id) { 
		getLock().readLock().lock();
		try {
			return attributeSetIdMap.get(id);
		} finally {
			getLock().readLock().unlock();
		}
	}
	
	/**
	 * Get Attribute-Set with this name.
	 * @param name name
	 * @return Attribute-Set or null if there is none.
	 */
	protected AttributeSet getAttributeSet(String name) {
		getLock().readLock().lock();
		try {
			Long id = attributeSetNameMap.get(name);
			// An unknown name yields a null id, and the lookup then returns null.
			return attributeSetIdMap.get(id);
		} finally {
			getLock().readLock().unlock();
		}
	}
	/**
	 * A vendor maps to at most one set, so re-adding a vendor moves it to this set. A second set
	 * with the same name replaces the name entry.
	 */
	protected void addAttributeSet(Set<VendorInfo> vendorInfos,
			AttributeSetAdapter attributeSet) {
		getLock().writeLock().lock();
		try {
			attributeSetIdMap.put(attributeSet.getId(),attributeSet);
			attributeSetNameMap.put(attributeSet.getName(),attributeSet.getId());
			// add vendor-set
			for(VendorInfo avi : vendorInfos)
				attributeSetVendorMap.put(avi, attributeSet.getId());
		} finally {
			getLock().writeLock().unlock();
		}
	}
	protected void addAttributeSetVendor(VendorInfo vendorInfo,
			long attributeSetId) {
		getLock().writeLock().lock();
		try {
			attributeSetVendorMap.put(vendorInfo, attributeSetId);					
		} finally {
			getLock().writeLock().unlock();
		}
	}
	protected void removeAttributeSetVendor(VendorInfo vendorInfo) {
		getLock().writeLock().lock();
		try {
			attributeSetVendorMap.remove(vendorInfo);					
		} finally {
			getLock().writeLock().unlock();
		}
	}
	protected void removeAttributeSet(AttributeSetAdapter attributeSet) {
		getLock().writeLock().lock();
		try {
			attributeSetIdMap.remove(attributeSet.getId());
			attributeSetNameMap.remove(attributeSet.getName());
			// remove the vendor-set
			Collection<Long> values = attributeSetVendorMap.values();
			while(values.remove(attributeSet.getId()));
		} finally {
			getLock().writeLock().unlock();
		}
	}
	/**
	 * Returns a copy, so callers may change the list without touching the cache.
	 */
	protected List<? extends AttributeSet> getAttributeSetList() {
		getLock().readLock().lock();
		try {
			Collection<AttributeSet> values = attributeSetIdMap.values();
			return new ArrayList<AttributeSet>(values);
		} finally {
			getLock().readLock().unlock();
		}
	}
	/**
	 * Getter for the object LOCK.
	 * @return object LOCK
	 */
	private ReentrantReadWriteLock getLock() { 
		return lock;
	}	
	
	/**
	 * Builds a new key on each call. No lock is needed because no cache state is read.
	 */
	protected VendorInfo getVendorInfo(String elementClass, Long elementId) {
		return new AttributeVendorInfoImpl(elementClass, elementId);
	}
	protected AttributeSet getAttributeSet(VendorInfo vendor) {
		getLock().readLock().lock();
		try {
			Long attributeSetId = attributeSetVendorMap.get(vendor);
			if(attributeSetId==null)
				return null;
			return attributeSetIdMap.get(attributeSetId);
		} finally {
			getLock().readLock().unlock();
		}
	}
	
	protected void reset() {
		getLock().writeLock().lock();
		try {
			attributeSetIdMap.clear();
			attributeSetNameMap.clear();
			attributeSetVendorMap.clear();		
		} finally {
			getLock().writeLock().unlock();
		}
	}
	/**
	 * Update a existing Attribute-Set with the new values.
	 * @param oldName old name
	 * @param newName new name
	 * @param attributeSet  attribute-set
	 * @param vendorInfos vendor-info-set
	 */
	protected void updateAttributeSet(String oldName, String newName,
			AttributeSetAdapter attributeSet, Set<VendorInfo> vendorInfos) {
		getLock().writeLock().lock();
		try {
			// By id: an adapter renamed through setName already carries the new name as oldName.
			attributeSetNameMap.values().remove(attributeSet.getId());
			attributeSetNameMap.put(newName,attributeSet.getId());
			// remove the vendor-set
			Collection<Long> values = attributeSetVendorMap.values();
			while(values.remove(attributeSet.getId()));
			// add vendor-set
			for(VendorInfo avi : vendorInfos)
				attributeSetVendorMap.put(avi, attributeSet.getId());
		} finally {
			getLock().writeLock().unlock();
		}
	}	
}
