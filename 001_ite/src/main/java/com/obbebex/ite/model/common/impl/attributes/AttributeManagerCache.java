/*
 * Holds live Attribute objects in four indexes kept in step: id to attribute, id to vendor, vendor
 * to its id set, and, per vendor, a name-to-id map. One ReentrantReadWriteLock guards all four,
 * with lookups under the read lock and every change under the write lock, so a reader never sees a
 * half-applied update. Vendor-wide lookups return newly built collections, not the internal ones.
 */
package com.obbebex.ite.model.common.impl.attributes;

import com.obbebex.ite.model.common.api.attributes.Attribute;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.locks.ReentrantReadWriteLock;

public class AttributeManagerCache {

	private final Map<Long, Attribute> attributeIdMap = new HashMap<Long, Attribute>();

	private final Map<Long, VendorInfo> attributeIdVendorMap = new HashMap<Long, VendorInfo>();
	
	/**
	 * Vendor entries are created on first add and dropped by removeAttribute once their last id
	 * goes.
	 */
	private final Map<VendorInfo, Set<Long>> attributeVendorIdMap = new HashMap<VendorInfo, Set<Long>>();
	
	private final Map<VendorInfo,Map<String, Long> > attributeVendorNameMap = new HashMap<VendorInfo,Map<String, Long> >();
	
	private final ReentrantReadWriteLock lock = new ReentrantReadWriteLock();
	
	protected List<Attribute> getAttributes(VendorInfo vendorInfo) {
		lock.readLock().lock();
		try {
			Set<Long> ids = attributeVendorIdMap.get(vendorInfo);
			List<Attribute> list = new ArrayList<Attribute>();
			if(ids == null){
				return list;
			}
			for(Long id: ids){
				Attribute attribute = attributeIdMap.get(id);
				list.add(attribute);
			}
			return list;
		} finally {
			lock.readLock().unlock();
		}
	}

	protected void addAttribute(long attributeId, VendorInfo vendorInfo, Attribute attribute) {
		if(attribute == null || vendorInfo == null){
			return;
		}
		lock.writeLock().lock();
		try {
			attributeIdMap.put(attributeId, attribute);
			Set<Long> ids = attributeVendorIdMap.get(vendorInfo);
			if(ids==null){
				ids = new HashSet<Long>();
				attributeVendorIdMap.put(vendorInfo, ids);
			}
			ids.add(attributeId);
			Map<String, Long> map = attributeVendorNameMap.get(vendorInfo);
			if(map == null){
				map = new HashMap<String, Long>();
				attributeVendorNameMap.put(vendorInfo, map);
			}
			attributeIdVendorMap.put(attributeId, vendorInfo);
			
			// Names are unique per vendor in this index: adding a second attribute with an
			// existing name under the same vendor repoints that name to the new id.
			map.put(attribute.getName(), attributeId);
		} finally {
			lock.writeLock().unlock();
		}
	}

	protected Attribute removeAttribute(long attributeId, VendorInfo vendorInfo) {
		if(vendorInfo == null){
			return null;
		}
		lock.writeLock().lock();
		try {
			Attribute remove = attributeIdMap.remove(attributeId);
			if(remove == null){
				return null;
			}
			Set<Long> ids = attributeVendorIdMap.get(vendorInfo);
			// A single remaining id is taken to be this one, so the whole vendor entry is dropped
			// instead of leaving an empty set.
			if(ids.size() == 1){
				attributeVendorIdMap.remove(vendorInfo);
			}else{
				ids.remove(attributeId);
			}
			Map<String, Long> map = attributeVendorNameMap.get(vendorInfo);
			// Otherwise, removing through the values view deletes the name entry whose value is
			// this id, found by id rather than by the attribute's name.
			if(map.size() == 1 && map.containsValue(attributeId)){
				attributeVendorNameMap.remove(vendorInfo);
			}else{
				Collection<Long> values = map.values();
				values.remove(attributeId);
			}
			attributeIdVendorMap.remove(attributeId);
			return remove;
		} finally {
			lock.writeLock().unlock();
		}
	}
	
	protected void clearAttributes() {
		lock.writeLock().lock();
		try {
			attributeIdMap.clear();
			attributeIdVendorMap.clear();
			attributeVendorIdMap.clear();
			attributeVendorNameMap.clear();
		} finally {
			lock.writeLock().unlock();
		}
	}

	/**
	 * Same as addAttribute; an existing id is overwritten in place.
	 */
	protected void updateAttribute(long attributeId, VendorInfo vendorInfo, Attribute attribute) {
		addAttribute(attributeId, vendorInfo, attribute);
	}

	protected Attribute getAttribute(long id) {
		lock.readLock().lock();
		try {
			return attributeIdMap.get(id);
		} finally {
			lock.readLock().unlock();
		}
	}

	protected Attribute getAttribute(VendorInfo vendorInfo, String name) {
		if(vendorInfo == null){
			return null;
		}
		lock.readLock().lock();
		try {
			Map<String, Long> map = attributeVendorNameMap.get(vendorInfo);
			if(map==null){
				return null;
			}
			// An unknown name yields a null id, and HashMap.get(null) then returns null.
			Long id = map.get(name);
			return attributeIdMap.get(id);
		} finally {
			lock.readLock().unlock();
		}
	}

	/**
	 * Moves an attribute to a new id and/or name. Example: oldId 5 to newId 9, name "a" to "b". Id
	 * 5 leaves the id map and the vendor set, the name entry pointing to 5 is dropped, "a" is
	 * removed and "b" maps to 9, then 9 is added everywhere. With equal ids and names only the
	 * stored object is replaced.
	 */
	protected void replaceAttribute(long oldId,long newId, String oldName, String newName, VendorInfo vendorInfo,
			Attribute attribute) {
		lock.writeLock().lock();
		try {
			if(oldId!=newId){
				attributeIdMap.remove(oldId);
				Set<Long> ids = attributeVendorIdMap.get(vendorInfo);
				if(ids != null){
					ids.remove(oldId);
				}
				Map<String, Long> map = attributeVendorNameMap.get(vendorInfo);
				if(map!=null){
					Collection<Long> values = map.values();
					values.remove(oldId);
				}
			}
			// oldName must be non-null here; if the vendor has no name map yet, no name entry is
			// created.
			if(oldId!=newId || !oldName.equals(newName)){
				Map<String, Long> map = attributeVendorNameMap.get(vendorInfo);
				if(map!=null){
					map.remove(oldName);
					map.put(newName, newId);
				}
			}
			attributeIdMap.put(newId, attribute);
			Set<Long> ids = attributeVendorIdMap.get(vendorInfo);
			if(ids==null){
				ids = new HashSet<Long>();
				attributeVendorIdMap.put(vendorInfo, ids);
			}
			ids.add(newId);
			attributeIdVendorMap.remove(oldId);
			attributeIdVendorMap.put(newId, vendorInfo);
		} finally {
			lock.writeLock().unlock();
		}
	}

	/**
	 * Keys come from each attribute's current getName, not from the name index.
	 */
	protected Map<String, Attribute> getAttributesByName(VendorInfo vendorInfo) {
		lock.readLock().lock();
		try {
			Set<Long> set = attributeVendorIdMap.get(vendorInfo);
			HashMap<String, Attribute> map = new HashMap<String, Attribute>();
			if(set == null){
				return map;
			}
			for(Long id: set){
				Attribute attribute = attributeIdMap.get(id);
				map.put(attribute.getName(), attribute);
			}
			return map;
		} finally {
			lock.readLock().unlock();
		}
	}

	protected VendorInfo getAttributeVendorInfo(long attributeId) {
		lock.readLock().lock();
		try {
			return attributeIdVendorMap.get(attributeId);
		} finally {
			lock.readLock().unlock();
		}
	}

	/**
	 * Only the name index changes; the attribute object keeps whatever name it has, and an unknown
	 * old name is a no-op.
	 */
	protected void renameAttribute(VendorInfo vendorInfo, String oldName,String newName) {
		lock.writeLock().lock();
		try {
			Map<String, Long> map = attributeVendorNameMap.get(vendorInfo);
			if(map==null){
				return;
			}
			if(!map.containsKey(oldName)){
				return;
			}
			Long id = map.remove(oldName);
			map.put(newName, id);
		}finally {
			lock.writeLock().unlock();
		}
	}

}
