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

/**
 * This is internal class that helps to support custom user attributes.
 * One Attribute cache is for one single project 
 * (even if his manager on the upper level is shared by many projects)
 *
 */
public class AttributeCache {
	/** contains mapping between attribute id and corresponding attribute object */
	private final Map<Long, AbstractAttribute> attributeIdMap = new HashMap<Long,AbstractAttribute>();
	/** contains mapping between attribute id and corresponding vendor element id */
	private final Map<Long, Long> attributeId2VendorMap = new HashMap<Long, Long>();
	
	/** contains mapping from vendor to attributes */
	private final Map<Long, Set<Long>> vendor2attributeIdsMap = new HashMap<Long,Set<Long>>();
	/** contains mapping from vendor element and his attributes to found corresponding attributes*/
	private Map<Long, Map<String, Long>> vendor2attributeNameMap = new HashMap<Long, Map<String,Long>>();
	
	/**
	 * One lock guards all four maps: lookups take the read lock and may run together, while
	 * changes take the write lock so the maps are never seen half updated.
	 */
	private final ReentrantReadWriteLock lock = new ReentrantReadWriteLock();
	
	/**
	 * Returns list of all attributes that was created at or were inherited by vendor element
	 * @param vendorElementId
	 * @return
	 */
	protected List<Attribute> getAttributes(Long vendorElementId) {	
		lock.readLock().lock();
		try {
			Set<Long> set = this.vendor2attributeIdsMap.get(vendorElementId);
			// A new list is built on each call, so callers cannot change the cache through it; an
			// unknown vendor gives an empty list, never null.
			List<Attribute> list = new ArrayList<Attribute>();
			if (set==null) {
				return list;
			}
			for (Long id : set) {
				Attribute a = this.attributeIdMap.get(id);
				list.add(a);
			}
			return list;
		} finally {
			lock.readLock().unlock();
		}
	}
	
	
	/**
	 * Add new attribute to cache (make it findable)
	 * @param attribute
	 */
	protected void addAttribute(AbstractAttribute attribute) {
		// A null attribute, or one without a vendor, is not cached at all.
		if (attribute==null) return;
		AttributeVendor vendor = attribute.getVendor();
		if (vendor==null) return;
		long attributeId = attribute.getId();
		long vendorElementId = vendor.getElementId();		
		lock.writeLock().lock();
		try {
			this.attributeIdMap.put(attributeId, attribute);
			
			Set<Long> set = this.vendor2attributeIdsMap.get(vendorElementId);
			if (set==null) {
				set = new HashSet<Long>();
				this.vendor2attributeIdsMap.put(vendorElementId, set);
			}
			set.add(attributeId);
			
			Map<String, Long> nameMap = this.vendor2attributeNameMap.get(vendorElementId);
			if (nameMap==null) {
				nameMap = new HashMap<String, Long>();
				this.vendor2attributeNameMap.put(vendorElementId, nameMap);
			}
			// A second attribute with the same name under the same vendor replaces the name entry,
			// while both ids stay in the vendor's id set.
			nameMap.put(attribute.getName(), attributeId);
			
			this.attributeId2VendorMap.put(attributeId, vendorElementId);
		} finally {
			lock.writeLock().unlock();
		}		
	}
	
	/**
	 * Remove attribute from cache (make it unfindable)
	 * @param attribute
	 * @return
	 */
	protected Attribute removeAttribute(AbstractAttribute attribute) {
		AttributeVendor vendor = attribute.getVendor();
		if (vendor==null) {return null;}
		long vendorElementId = vendor.getElementId();
		long attributeId = attribute.getId();
		lock.writeLock().lock();
		try {
			Attribute a = this.attributeIdMap.remove(attributeId);
			if (a==null) {
				return null;
			}
			
			Set<Long> set = this.vendor2attributeIdsMap.get(vendorElementId);
			// When this is the vendor's last id, the whole entry is dropped rather than left as an
			// empty set.
			if(set.size()==1) {
				this.vendor2attributeIdsMap.remove(vendorElementId);
			} else {
				set.remove(attributeId);
			}
			
			Map<String, Long> nameMap = this.vendor2attributeNameMap.get(vendorElementId);
			
			if (nameMap.size()==1 && nameMap.containsValue(attributeId)) {
				this.vendor2attributeNameMap.remove(vendorElementId);
			} else {
				
				// Removing through the values view drops just one entry mapped to this id,
				// whatever its name.
				Collection<Long> vals = nameMap.values();
				vals.remove(attributeId);				
			}
			this.attributeId2VendorMap.remove(attributeId);
			return a;			
		} finally {
			lock.writeLock().unlock();
		}

	}
	
	protected void clearAttributes() {
		lock.writeLock().lock();
		try {
			this.attributeIdMap.clear();
			this.attributeId2VendorMap.clear();
			this.vendor2attributeIdsMap.clear();
			this.vendor2attributeNameMap.clear();
		} finally {
			lock.writeLock().unlock();
		}
	}
	
	protected AbstractAttribute getAttribute(long id){
		lock.readLock().lock();
		try {
			return this.attributeIdMap.get(id);
		} finally {
			lock.readLock().unlock();
		}
	}
		
	protected AbstractAttribute getAttribute(Long vendorElementId, String name){
		if (vendorElementId==null) return null;
		lock.readLock().lock();
		try {
			Map<String, Long> nameMap = this.vendor2attributeNameMap.get(vendorElementId);
			if (nameMap==null) return null;
			// For an unknown name the id is null, and the HashMap lookup by null then returns
			// null.
			Long id = nameMap.get(name);
			return this.attributeIdMap.get(id);
		} finally {
			lock.readLock().unlock();
		}
	}
	
	protected void replaceAttribute(long oldId, long newId, String oldName, String newName, long oldVendorElementId, long vendorElementId, AbstractAttribute attribute){
		lock.writeLock().lock();
		try {
			// A changed vendor id moves the whole id set and name map of the old vendor to the new
			// one, not only this attribute.
			if (oldVendorElementId!=vendorElementId) {
				//migrate attributes from old parent to new parent.
				Set<Long> vendorAttributesIds = this.vendor2attributeIdsMap.remove(oldVendorElementId);
				if (vendorAttributesIds!=null) {
					this.vendor2attributeIdsMap.put(vendorElementId, vendorAttributesIds);					
				}
				Map<String, Long> attributesNameMap = this.vendor2attributeNameMap.remove(oldVendorElementId);
				if (attributesNameMap!=null) {
					this.vendor2attributeNameMap.put(vendorElementId, attributesNameMap);					
				}
			}
			//On errors remains old marked, filter it out at first
			Map<String, Long> attributesNameMap = this.vendor2attributeNameMap.get(vendorElementId); 
			// Requires a name map for the target vendor to exist already. Removing before putting
			// keeps the entry when old and new names are equal.
			attributesNameMap.remove(oldName);
			
			attributesNameMap.put(newName, newId);
			
			if (oldId!=newId) {
				this.attributeIdMap.remove(oldId);				
				this.attributeIdMap.put(newId, attribute);
				
				Set<Long> vendorAttributesIds = this.vendor2attributeIdsMap.get(vendorElementId);
				if (vendorAttributesIds!=null) {
					vendorAttributesIds.remove(oldId);
					vendorAttributesIds.add(newId);
				}
			}
			// Updated even when the id is unchanged, so the entry points to the new vendor.
			this.attributeId2VendorMap.remove(oldId);
			this.attributeId2VendorMap.put(newId, vendorElementId);
		} finally {
			lock.writeLock().unlock();
		}
	}
	
	protected Map<String, Attribute> getAttributesNameMapForVendor(Long vendorElementId) {
		lock.readLock().lock();
		try {
			Set<Long> ids = this.vendor2attributeIdsMap.get(vendorElementId);
			HashMap<String, Attribute> map = new HashMap<String, Attribute>();
			if (ids==null) {
				return map;
			}
			for (Long id : ids) {
				Attribute a = this.attributeIdMap.get(id);
				// If two cached attributes share a name, the one met later in the set wins.
				map.put(a.getName(), a);
			}
			return map;
		} finally {
			lock.readLock().unlock();
		}

	}

	protected Long getAttributeVendorInfo(long attributeId) {
		lock.readLock().lock();
		try {
			return this.attributeId2VendorMap.get(attributeId);
		} finally {
			lock.readLock().unlock();
		}
	}

	protected void renameAttribute(Long vendorElementId, String oldName,
			String newName) {
		lock.writeLock().lock();
		try {
			Map<String, Long> nameMap = this.vendor2attributeNameMap.get(vendorElementId);
			if (nameMap==null) {
				return;
			}
			// Checked first so that an unknown old name never adds the new name mapped to null.
			if (!nameMap.containsKey(oldName)) {
				return;
			}
			Long id = nameMap.remove(oldName);
			nameMap.put(newName, id);
		} finally {
			lock.writeLock().unlock();
		}
		
	}

	/**
	 * Moves both vendor maps to the new id and points the moved attributes at it; if the old id
	 * has no entries or both ids are equal, nothing changes.
	 */
	protected void replaceVendorId(long oldVendorId, long newVendorId) {
		lock.writeLock().lock();
		try {
		if (oldVendorId!=newVendorId) {
			//migrate attributes from old parent to new parent.
			Set<Long> vendorAttributesIds = this.vendor2attributeIdsMap.remove(oldVendorId);
			if (vendorAttributesIds!=null) {
				this.vendor2attributeIdsMap.put(newVendorId, vendorAttributesIds);					
				for (Long id : vendorAttributesIds) {
					this.attributeId2VendorMap.put(id, newVendorId);
				}
			}
			Map<String, Long> attributesNameMap = this.vendor2attributeNameMap.remove(oldVendorId);
			if (attributesNameMap!=null) {
				this.vendor2attributeNameMap.put(newVendorId, attributesNameMap);					
			}
		}
		} finally {
			lock.writeLock().unlock();
		}
		
	}

}
