/*
 * Caches AttributeTransferable objects with four-way indexing: by id, id to vendor, vendor to id
 * set, and, per vendor, name to id. Vendor keys are built from a transferable's element class and
 * element id. All access goes through one ReentrantReadWriteLock; because it is reentrant,
 * addAttributes and the id-only removeAttribute can call the other write methods while already
 * holding the write lock. getLatestAttributeModDate gives the newest modification date across the
 * whole cache.
 */
package com.obbebex.ite.model.common.impl.attributes;

import com.obbebex.ite.attribute.server.api.AttributeTransferable;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;
import java.util.concurrent.locks.ReentrantReadWriteLock;

public class AttributeProxyCache {

	private final Map<Long, AttributeTransferable> attributeIdMap = new HashMap<Long, AttributeTransferable>();

	private final Map<VendorInfo, Map<String, Long>> attributeVendorAttributeNameIdMap = new HashMap<VendorInfo, Map<String, Long>>();

	private final Map<Long, VendorInfo> attributeIdVendorMap = new HashMap<Long, VendorInfo>();

	private final Map<VendorInfo, Set<Long>> attributeVendorMap = new HashMap<VendorInfo, Set<Long>>();

	private final ReentrantReadWriteLock lock = new ReentrantReadWriteLock();

	public AttributeProxyCache() {
	}

	/**
	 * Linear scan over every cached transferable; an empty cache, or one whose dates are all 0 or
	 * less, returns 0.
	 */
	protected long getLatestAttributeModDate() {
		long time = 0;
		lock.readLock().lock();
		try {
			Collection<AttributeTransferable> values = attributeIdMap.values();
			for (AttributeTransferable attribute : values) {
				long modDate = attribute.getModificationDate();
				if (modDate > time) {
					time = modDate;
				}
			}
		} finally {
			lock.readLock().unlock();
		}
		return time;
	}

	/**
	 * Both a missing and an empty id set give a new empty list.
	 */
	protected List<AttributeTransferable> getAttributeList(VendorInfo vendorInfo) {
		lock.readLock().lock();
		try {
			Set<Long> attributeIds = attributeVendorMap.get(vendorInfo);
			if (attributeIds == null || attributeIds.isEmpty()) {
				return new ArrayList<AttributeTransferable>();
			}
			List<AttributeTransferable> attributes = new ArrayList<AttributeTransferable>();
			for (Long attributeId : attributeIds) {
				AttributeTransferable attribute = attributeIdMap.get(attributeId);
				attributes.add(attribute);
			}
			return attributes;
		} finally {
			lock.readLock().unlock();
		}
	}

	/**
	 * The whole batch is added under one write lock, so readers see either none or all of it; a
	 * null list is ignored.
	 */
	protected void addAttributes(List<? extends AttributeTransferable> transferables) {
		if (transferables == null) {
			return;
		}
		lock.writeLock().lock();
		try {
			for (AttributeTransferable transferable : transferables) {
				addAttribute(transferable);
			}
		} finally {
			lock.writeLock().unlock();
		}

	}

	/**
	 * A new AttributeVendorInfoImpl on each call; lookups in the vendor-keyed maps therefore
	 * depend on its equality, not identity.
	 */
	protected VendorInfo getVendorInfo(AttributeTransferable transferable) {
		return new AttributeVendorInfoImpl(transferable.getElementClass(), transferable.getElementId());
	}

	/**
	 * Re-adding an id replaces its earlier entries by id, name and vendor.
	 */
	protected void addAttribute(AttributeTransferable transferable) {
		if (transferable == null) {
			return;
		}
		lock.writeLock().lock();
		try {
			removeAttribute(transferable.getId());
			VendorInfo vendorInfo = getVendorInfo(transferable);
			attributeIdMap.put(transferable.getId(), transferable);
			attributeIdVendorMap.put(transferable.getId(), vendorInfo);
			
			Map<String, Long> nameMap = attributeVendorAttributeNameIdMap.get(vendorInfo);
			if(nameMap == null){
				nameMap = new HashMap<String, Long>();
				attributeVendorAttributeNameIdMap.put(vendorInfo, nameMap);
			}
			// A second transferable with the same name under the same vendor takes over that name
			// entry.
			nameMap.put(transferable.getName(), transferable.getId());

			Set<Long> idSet = attributeVendorMap.get(vendorInfo);
			if(idSet == null){
				idSet = new HashSet<Long>();
				attributeVendorMap.put(vendorInfo, idSet);
			}
			idSet.add(transferable.getId());
		} finally {
			lock.writeLock().unlock();
		}
	}

	/**
	 * The vendorInfo argument only gates on null; the vendor actually cleaned is the one recorded
	 * for the id, so a differing vendor argument still removes the right entries. Emptied vendor
	 * sets and name maps stay in place, and for an unknown id every step finds nothing and null
	 * comes back.
	 */
	protected AttributeTransferable removeAttribute(VendorInfo vendorInfo, long attributeId) {
		if(vendorInfo==null){
			return null;
		}
		lock.writeLock().lock();
		try {
			AttributeTransferable removed = attributeIdMap.remove(attributeId);
			VendorInfo removedVendorInfo = attributeIdVendorMap.remove(attributeId);
			
			Set<Long> set = attributeVendorMap.get(removedVendorInfo);
			if(set != null){
				set.remove(attributeId);
			}
			
			Map<String, Long> map = attributeVendorAttributeNameIdMap.get(removedVendorInfo);
			if(map != null){
				Collection<Long> values = map.values();
				values.remove(attributeId);
			}
			return removed;
		} finally {
			lock.writeLock().unlock();
		}

	}

	/**
	 * Holding the write lock across the vendor lookup and the removal keeps another writer from
	 * changing the entry in between; an unknown id gives a null vendor, so the call returns null.
	 */
	protected AttributeTransferable removeAttribute(long attributeId) {
		lock.writeLock().lock();
		try {
			VendorInfo vendorInfo = attributeIdVendorMap.get(attributeId);
			return removeAttribute(vendorInfo, attributeId);
		} finally {
			lock.writeLock().unlock();
		}
		
	}

	protected void clear() {
		lock.writeLock().lock();
		try {
			attributeIdMap.clear();
			attributeIdVendorMap.clear();
			attributeVendorMap.clear();
			attributeVendorAttributeNameIdMap.clear();
		} finally {
			lock.writeLock().unlock();
		}
	}

	/**
	 * Same as addAttribute, which first removes any earlier entries for the id.
	 */
	protected void updateAttribute(AttributeTransferable attribute) {
		addAttribute(attribute);
	}

	protected Set<Long> getAttributeIds() {
		lock.readLock().lock();
		try {
			// A copy, so callers can iterate while the cache changes.
			return new HashSet<Long>(attributeIdMap.keySet());
		} finally {
			lock.readLock().unlock();
		}
	}


	protected AttributeTransferable getAttribute(long attributeId) {
		lock.readLock().lock();
		try {
			return attributeIdMap.get(attributeId);
		} finally {
			lock.readLock().unlock();
		}
	}

	/**
	 * A null vendor or name, an unknown vendor or an unknown name all give null.
	 */
	protected AttributeTransferable getAttribute(VendorInfo vendorInfo, String name) {
		if(vendorInfo == null || name == null){
			return null;
		}
		lock.readLock().lock();
		try {
			Map<String, Long> map = attributeVendorAttributeNameIdMap.get(vendorInfo);
			if(map == null){
				return null;
			}
			Long attributeId = map.get(name);
			if(attributeId == null){
				return null;
			}
			AttributeTransferable attribute = attributeIdMap.get(attributeId);
			return attribute;
		} finally {
			lock.readLock().unlock();
		}
	}

	protected VendorInfo getVendorInfo(String elementClass, long elementId) {
		return new AttributeVendorInfoImpl(elementClass, elementId);
	}

	/**
	 * Builds new sets per vendor; for example, vendor V with ids {3, 7} becomes V mapped to the
	 * two transferables for 3 and 7. A vendor whose id set has been emptied by removal is left out
	 * of the result.
	 */
	protected Map<VendorInfo, Set<AttributeTransferable>> getAttributeVendorMap() {
		lock.readLock().lock();
		try {
			Map<VendorInfo, Set<AttributeTransferable>> map = new HashMap<VendorInfo, Set<AttributeTransferable>>();
			for (Entry<VendorInfo, Set<Long>> entry : attributeVendorMap.entrySet()) {
				VendorInfo vendorInfo = entry.getKey();
				Set<Long> set = entry.getValue();
				if(set == null){
					continue;
				}
				for (Long attributeId : set) {
					AttributeTransferable attribute = attributeIdMap.get(attributeId);
					Set<AttributeTransferable> attributeSet = map.get(vendorInfo);
					if(attributeSet == null){
						attributeSet = new HashSet<AttributeTransferable>();
					}
					attributeSet.add(attribute);
					map.put(vendorInfo,attributeSet);
				}
			}
			return map;
		} finally {
			lock.readLock().unlock();
		}
	}
}
