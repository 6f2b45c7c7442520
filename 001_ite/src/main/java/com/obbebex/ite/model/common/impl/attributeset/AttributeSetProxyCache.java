/*
 * Keeps an in-memory cache of attribute set transferables keyed by id, plus a reverse index from
 * each vendor (element class and element id) to the id of the set it belongs to. Adding or
 * updating a set rewrites its index entries under the write lock, and removing a set clears it
 * from both maps. Reads take the read lock and return single values or copied lists.
 */
package com.obbebex.ite.model.common.impl.attributeset;

import com.obbebex.ite.attribute.server.api.AttributeSetTransferable;
import com.obbebex.ite.attribute.server.api.VendorInfoTransferable;
import com.obbebex.ite.model.common.impl.attributes.AttributeVendorInfoImpl;
import com.obbebex.ite.model.common.impl.attributes.VendorInfo;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.locks.ReentrantReadWriteLock;

public class AttributeSetProxyCache {

    /**
     * Primary store: each id maps to the latest transferable added for it.
     */
    final private Map<Long, AttributeSetTransferable> attributeSetIdMap;
    /**
     * Reverse index: a vendor key holds one id, so a vendor listed by two sets points to whichever
     * set was added last.
     */
    final private Map<VendorInfo, Long> attributeSetCodeMap;

    /**
     * A single lock covers both maps, so no read can observe one map updated and the other not
     * yet.
     */
    final private ReentrantReadWriteLock lock = new ReentrantReadWriteLock();

    public AttributeSetProxyCache() {
        attributeSetIdMap = new HashMap<>();
        attributeSetCodeMap = new HashMap<>();
    }

    private ReentrantReadWriteLock getLock() {
        return lock;
    }

    protected void addAttributeSet(AttributeSetTransferable transferable) {
        if(transferable == null)
            return;

        getLock().writeLock().lock();

        try {
            Set<VendorInfoTransferable> vendorSet = transferable.getVendorSet();
            long id = transferable.getId();
            // Every vendor entry that points at this id is dropped first, so vendors missing from
            // the new vendor set stop resolving to it. For example, set 7 holding vendors A and B,
            // re-added with only B, leaves A unmapped and B mapped to 7.
            Iterator<Long> staleIds = attributeSetCodeMap.values().iterator();
            while(staleIds.hasNext()) {
                if(staleIds.next() == id)
                    staleIds.remove();
            }
            for(VendorInfoTransferable vit : vendorSet) {
                VendorInfo vendorInfo = getVendorInfo(vit.getElementClass(), vit.getElementId());
                attributeSetCodeMap.put(vendorInfo, id);
            }
            attributeSetIdMap.put(id, transferable);
        }
        finally {
            getLock().writeLock().unlock();
        }
    }

    protected Collection<? extends Long> getAttributeSetIds() {
        getLock().readLock().lock();
        try {
            // Copies the keys while holding the read lock, so callers can iterate the result after
            // the lock is released.
            return new ArrayList<>(attributeSetIdMap.keySet());
        }
        finally {
            getLock().readLock().unlock();
        }
    }

    protected AttributeSetTransferable getAttributeSet(long id) {
        getLock().readLock().lock();
        try {
            return attributeSetIdMap.get(id);
        }
        finally {
            getLock().readLock().unlock();
        }
    }

    /**
     * Same replace-by-id behaviour as updateAttributeSet; a null argument is ignored.
     */
    protected void updateAttribute(AttributeSetTransferable set) {
        addAttributeSet(set);
    }

    protected void removeAttributeSet(Long id) {
        getLock().writeLock().lock();
        try {
            attributeSetIdMap.remove(id);
            // There is no lookup by id in this map, so the whole vendor index is scanned.
            Iterator<Map.Entry<VendorInfo, Long> > iterator = attributeSetCodeMap.entrySet().iterator();
            while(iterator.hasNext()) {
                Map.Entry<VendorInfo, Long> next = iterator.next();
                if(next.getValue().equals(id)){
                    iterator.remove();
                }
            }
        }
        finally {
            getLock().writeLock().unlock();
        }
    }

    protected void updateAttributeSet(AttributeSetTransferable set) {
        addAttributeSet(set);
    }

    protected Long getAttributeSet(VendorInfo vendorInfo) {
        getLock().readLock().lock();
        try {
            return attributeSetCodeMap.get(vendorInfo);
        }
        finally {
            getLock().readLock().unlock();
        }
    }

    protected VendorInfo getVendorInfo(String elementClass, Long elementId) {
        return new AttributeVendorInfoImpl(elementClass, elementId);
    }

    protected List<AttributeSetTransferable> getAttributeSets() {
        getLock().readLock().lock();
        try {
            return new ArrayList<>(attributeSetIdMap.values());
        }
        finally {
            getLock().readLock().unlock();
        }
    }

}
