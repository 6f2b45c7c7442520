package com.obbebex.ite.model.document.util;

import com.obbebex.ite.common.util.ParameterCheck;
import com.obbebex.ite.model.common.api.IteTreeItem;
import com.obbebex.ite.model.common.api.exception.BugException;

import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

/**
 * This class provides cached values for tree item methods (depth, position, subtree size).
 */
public class TreeStructureCache {

    /** map to store tree depth values per item */
    private final Map<IteTreeItem, Integer> depthMap;

    /** map to store tree position values per item */
    private final Map<IteTreeItem, Integer> positionMap;

    /** map to store tree subtree size values per item */
    private final Map<IteTreeItem, Integer> subTreeSizeMap;

    /** lock */
    private final ReadWriteLock lock;

    /**
     * Constructor initializes cache maps.
     */
    public TreeStructureCache() {
        // Weak keys let an entry disappear once its tree item is no longer referenced elsewhere,
        // so the cache never keeps items alive. WeakHashMap has no locking of its own, so every
        // access goes through lock.
        lock = new ReentrantReadWriteLock();
        depthMap = new WeakHashMap<IteTreeItem, Integer>();
        positionMap = new WeakHashMap<IteTreeItem, Integer>();
        subTreeSizeMap = new WeakHashMap<IteTreeItem, Integer>();
    }

    /**
     * Clear all caches.
     */
    public void clear() {
        lock.writeLock().lock();
        try {
            depthMap.clear();
            positionMap.clear();
            subTreeSizeMap.clear();
        } finally {
            lock.writeLock().unlock();
        }
    }

    /**
     * Clear depth cache.
     */
    public void clearTreeDepth() {
        // Only depths are dropped; positions and subtree sizes stay cached.
        lock.writeLock().lock();
        try {
            depthMap.clear();
        } finally {
            lock.writeLock().unlock();
        }
    }

    /**
     * Clear position and subtree size caches.
     */
    public void clearPositionInTree() {
        // Position and subtree size are cleared together because positions are computed from
        // subtree sizes.
        lock.writeLock().lock();
        try {
            positionMap.clear();
            subTreeSizeMap.clear();
        } finally {
            lock.writeLock().unlock();
        }
    }

    /**
     * Get depth cached value for given item.
     * 
     * @param item
     *            to get cached value
     * @return depth
     */
    public int getTreeDepth(IteTreeItem item) {
        ParameterCheck.checkNull(item, "item");
        Integer s = null;
        lock.writeLock().lock();
        try {
            s = depthMap.get(item);
        } finally {
            lock.writeLock().unlock();
        }
        // The lock is released before computing; WeakHashMap.get may purge cleared entries, so
        // lookups take the write lock. The recursive calls also take the lock. Two threads may
        // compute the same value, and both store the same result.
        if (s != null) {
            return s;
        } else {
            IteTreeItem parent = item.getParent();
            // The root has depth 0, so a grandchild of the root gets 2.
            if (parent == null) {
                s = 0;
            } else {
                s = getTreeDepth(parent) + 1;
            }
            lock.writeLock().lock();
            try {
                depthMap.put(item, s);
            } finally {
                lock.writeLock().unlock();
            }
            return s;
        }
    }

    /**
     * Get position cached value for given item.
     * 
     * @param item
     *            to get cached value
     * @return position
     */
    public int getPositionInTree(IteTreeItem item) {
        ParameterCheck.checkNull(item, "item");
        Integer s = null;
        lock.writeLock().lock();
        try {
            s = positionMap.get(item);
        } finally {
            lock.writeLock().unlock();
        }
        if (s != null) {
            return s;
        } else {
            // Position is the pre-order index: the root is 0, and a child is its parent's position
            // plus the subtree sizes of earlier siblings plus 1. Example: for a root with children
            // A (subtree size 3) and B, A is 1 and B is 0 + 3 + 1 = 4.
            IteTreeItem parent = item.getParent();
            if (parent != null) {
                s = getPositionInTree(parent);
                // A parent reached through getParent must list its children; null here means the
                // tree links disagree.
                if (parent.getChilds() == null) {
                    throw new BugException("TreeItem parent element without childs.", getClass(), "getPositionInTree()");
                }
                for (IteTreeItem neighbour : parent.getChilds()) {
                    // Siblings are matched by identity, not equals.
                    if (neighbour == item) {
                        s++;
                        break;
                    }
                    s = s + getSizeOfSubTree(neighbour);
                }
            } else {
                s = 0;
            }
            lock.writeLock().lock();
            try {
                positionMap.put(item, s);
            } finally {
                lock.writeLock().unlock();
            }
            return s;
        }
    }

    /**
     * Get sub tree size cached value for given item.
     * 
     * @param item
     *            to get cached value
     * @return sub tree size
     */
    public int getSizeOfSubTree(IteTreeItem item) {
        ParameterCheck.checkNull(item, "item");
        Integer s = null;
        lock.writeLock().lock();
        try {
            s = subTreeSizeMap.get(item);
        } finally {
            lock.writeLock().unlock();
        }
        if (s != null) {
            return s;
        } else {
            // The count includes the item itself, so a leaf, including one whose getChilds returns
            // null, has size 1.
            s = 1;
            final List<? extends IteTreeItem> childs = item.getChilds();
            if (childs != null) {
                for (IteTreeItem childItem : childs) {
                    s = s + getSizeOfSubTree(childItem);
                }
            }
            lock.writeLock().lock();
            try {
                subTreeSizeMap.put(item, s);
            } finally {
                lock.writeLock().unlock();
            }
            return s;
        }
    }
}
