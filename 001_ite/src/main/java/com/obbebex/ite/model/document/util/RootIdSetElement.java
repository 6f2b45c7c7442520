package com.obbebex.ite.model.document.util;

import java.util.HashSet;
import java.util.Set;

/**
 * Implementation of root element with set of ids.
 */
public class RootIdSetElement implements RootElement {

    private static final long serialVersionUID = 1L;

    /** set of ids */
    private final Set<Long> rootIds;

    /**
     * Constructor.
     */
    public RootIdSetElement() {
        // Backed by a HashSet, so adding an id twice keeps one entry and iteration order is
        // unspecified.
        rootIds = new HashSet<Long>();
    }

    /**
     * Add id to the set.
     * 
     * @param id
     *            id to add.
     */
    public synchronized void addId(Long id) {
        rootIds.add(id);
    }

    /**
     * Remove id from set.
     * 
     * @param id
     *            id to remove.
     */
    public synchronized void removeId(Long id) {
        rootIds.remove(id);
    }

    /**
     * Get set of ids.
     * 
     * @return a copy of the ids set
     */
    public synchronized Set<Long> getIds() {
        // Returns a new set on each call; changing it never alters this element.
        return new HashSet<Long>(rootIds);
    }

    /**
     * Check if id is in set.
     * 
     * @param id
     *            to check
     * @return true if id is in set
     */
    public boolean containsId(Long id) {
        return rootIds.contains(id);
    }

    @Override
    public synchronized RootIdSetElement clone() {
        // The clone gets its own set, so later addId or removeId on either object does not show in
        // the other.
        RootIdSetElement clone = new RootIdSetElement();
        clone.rootIds.addAll(this.rootIds);
        return clone;
    }

    /**
     * Clear the set.
     */
    public synchronized void clear() {
        rootIds.clear();
    }

}
