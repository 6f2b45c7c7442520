/*
 * Keeps one project's parent–child links between attributes in two maps: element id to attribute,
 * and parent id to its set of children. Attributes register themselves when constructed and when
 * their state changes. Parents are resolved by id, and replaceId moves an attribute and its
 * children to a new key.
 */
package com.obbebex.ite.model.common.impl.versionedattributes;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Manages the parent child relationships of versioned attributes.
 */
public class ParentChildManager {

    private Map<Long, AbstractVersionedAttribute> idMap = new HashMap<Long, AbstractVersionedAttribute>();
    private Map<Long, Set<AbstractVersionedAttribute>> parentId2ChildrenMap =
        new HashMap<Long, Set<AbstractVersionedAttribute>>();

    protected void addAttribute(final AbstractVersionedAttribute attribute) {
        // Attributes without an id are recorded only as children. A repeated call overwrites the
        // idMap entry under the same id.
        if (attribute.getId() != null) {
            idMap.put(attribute.getId(), attribute);
        }
        final Long parentId = attribute.getParentId();
        if (parentId != null) {
            Set<AbstractVersionedAttribute> children = parentId2ChildrenMap.get(parentId);
            if (children == null) {
                children = new HashSet<AbstractVersionedAttribute>();
                parentId2ChildrenMap.put(parentId, children);
            }
            children.add(attribute);
        }
    }

    /**
     * @return the attribute, or null if the id is null or unknown
     */
    protected AbstractVersionedAttribute getVersionedAttribute(final Long id) {
        if (id == null) {
            return null;
        }
        final AbstractVersionedAttribute attribute = idMap.get(id);
        return attribute;
    }

    /**
     * Called if a persisted element gets a new id.
     */
    protected void replaceId(final Long oldId, final long newId) {
        // An unknown old id changes nothing, and its children are not moved either.
        final AbstractVersionedAttribute attribute = idMap.remove(oldId);
        if (attribute == null) {
            return;
        }
        idMap.put(newId, attribute);
        // Each child is told about the new id before its set moves to the new key. For example,
        // children of -3 end up under 42 with parentId 42.
        final Set<AbstractVersionedAttribute> children = parentId2ChildrenMap.remove(oldId);
        if (children != null) {
            for (final AbstractVersionedAttribute child : children) {
                child.updateParentId(oldId, newId);
            }
            parentId2ChildrenMap.put(newId, children);
        }
    }

    /**
     * The child's parentId must already hold the new value, because addAttribute files the child
     * under whatever getParentId returns now.
     */
    protected void replaceParentId(final AbstractVersionedAttribute child, final Long oldParentId) {
        final Set<AbstractVersionedAttribute> oldParentChildren =
            parentId2ChildrenMap.get(oldParentId);
        if (oldParentChildren != null) {
            oldParentChildren.remove(child);
            if (oldParentChildren.isEmpty()) {
                parentId2ChildrenMap.remove(oldParentId);
            }
        }
        addAttribute(child);
    }

    public void remove(final AbstractVersionedAttribute toRemove) {
        // Removes the attribute from its parent's set, dropping the set once it is empty, and
        // clears the attribute's own idMap entry and its own child set.
        final Long parentId = toRemove.getParentId();
        final Long id = toRemove.getId();
        if (parentId != null) {
            final Set<AbstractVersionedAttribute> set = parentId2ChildrenMap.get(parentId);
            if (set != null) {
                set.remove(toRemove);
                if (set.isEmpty()) {
                    parentId2ChildrenMap.remove(parentId);
                }
            }
        }
        idMap.remove(id);
        parentId2ChildrenMap.remove(id);
    }

}
