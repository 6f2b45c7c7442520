/*
 * Keeps an in-memory graph of links between objects, each identified by its class and a numeric
 * id, and answers queries about it. Link events arrive through the package-level handleEvent,
 * which records each link in both directions: as a plain object-to-object edge and under the
 * property name on each side. Three collections may share key instances: the set of objects known
 * from links, each object's targets, and each object-and-property pair's targets. Id change events
 * rewrite the ids inside those keys in place, so every hash-based collection holding a changed key
 * is rebuilt to keep lookups working.
 */
package com.obbebex.ite.model.common.impl.objectnet;

import com.obbebex.ite.common.util.NullSafeHelper;
import com.obbebex.ite.model.common.api.objectnet.ObjectIdentifier;
import com.obbebex.ite.model.common.api.objectnet.ObjectNet;
import com.obbebex.ite.model.common.api.objectnet.ObjectNetEvent;
import com.obbebex.ite.model.common.api.service.IdChangeEvent;
import com.obbebex.ite.model.common.api.service.IdEvent;
import com.obbebex.ite.model.common.api.service.IdNotificationEvent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ObjectNetImpl  implements ObjectNet {

    /**
     * Objects are added when they take part in a link and removed when an unlink leaves them with
     * no targets of their own.
     */
    private final Set<ObjectKey> knownObjects = new HashSet<ObjectKey>(4, 1.0f);
    /**
     * Targets of each source object across all its properties; because every link is recorded both
     * ways, each linked object also appears here as a source.
     */
    private final Map<ObjectKey, Set<ObjectKey>> objectLinks = new HashMap<ObjectKey, Set<ObjectKey>>(4, 1.0f);
    /**
     * Targets per source object and property name; an entry is removed once its target set becomes
     * empty.
     */
    private final Map<PropertyKey, Set<ObjectKey>> objectPropertyLinks = new HashMap<PropertyKey, Set<ObjectKey>>(4, 1.0f);

    @Override
    public Set<Class<?>> getDefinedClasses() {
        // Collects the distinct classes of all known objects into a fresh set that callers may
        // change.
        final Set<Class<?>> ret = new HashSet<Class<?>>(8, 1.0f);
        for (final ObjectIdentifier identifier: knownObjects) {
            ret.add(identifier.getObjectClass());
        }
        return ret;
    }

    @Override
    public List<? extends ObjectIdentifier> getDefinedElements(final Class<?> objectClass) {
        final ArrayList<ObjectIdentifier> ret = new ArrayList<ObjectIdentifier>();
        for (final ObjectIdentifier identifier: knownObjects) {
            // The class must match exactly by equals, so objects of subclasses are not returned.
            if (identifier.getObjectClass().equals(objectClass)) {
                ret.add(identifier);
            }
        }
        ret.trimToSize();
        return ret;
    }
    @Override
    public Set<Class<?>> getLinkedClasses(final Class<?> objectClass, final Long objectId) {
        // Building the lookup key throws NullPointerException for a null class or id.
        final Set<ObjectKey> allclasses = objectLinks.get(new ObjectKey(objectClass, objectId));
        if (allclasses == null) {
            // An object with no links gets a fresh, empty, mutable set.
            return new HashSet<Class<?>>();
        }
        final Set<Class<?>> ret = new HashSet<Class<?>>(allclasses.size(),1.0f);
        for (final ObjectIdentifier identifier: allclasses) {
            ret.add(identifier.getObjectClass());
        }
        return ret;
    }
    @Override
    public Set<? extends ObjectIdentifier> getLinkedElements(final Class<?> objectClass, final Long objectId) {
        final Set<ObjectKey> linkTargets = objectLinks.get(new ObjectKey(objectClass, objectId));
        if (linkTargets != null) {
            // The view is backed by the live target set, so later links and unlinks of this object
            // show through it, while callers cannot change it.
            return Collections.unmodifiableSet(linkTargets);
        } else {
            return Collections.emptySet();
        }
    }
    @Override
    public List<? extends ObjectIdentifier> getLinkedElements(final Class<?> objectClass, final Long objectId, final Class<?> targetClass) {
        final Set<ObjectKey> linkTargets = objectLinks.get(new ObjectKey(objectClass, objectId));
        final ArrayList<ObjectIdentifier> ret = new ArrayList<ObjectIdentifier>();
        if (linkTargets == null) {
            return ret;
        }
        for (final ObjectIdentifier identifier: linkTargets) {
            // Exact class match, so targets of subclasses of targetClass are left out.
            if (identifier.getObjectClass().equals(targetClass)) {
                ret.add(identifier);
            }
        }
        ret.trimToSize();
        return ret;
    }
    @Override
    public Set<? extends ObjectIdentifier> getLinkedElements(final Class<?> objectClass, final Long objectId, final String property) {
        // When the last target of a property is unlinked its set leaves the map, so a view taken
        // earlier stays empty even after the property is linked again into a new set.
        final Set<ObjectKey> linkTargets = objectPropertyLinks.get(new PropertyKey(objectClass, objectId, property));
        if (linkTargets != null) {
            return Collections.unmodifiableSet(linkTargets);
        } else {
            return Collections.emptySet();
        }
    }
    @Override
    public List<String> getLinkedProperties(final Class<?> objectClass, final Long objectId) {
        final ArrayList<String> ret = new ArrayList<String>();
        // Scans every property key in the net, so the cost grows with all property entries, not
        // just this object's.
        for (final PropertyKey identifier: objectPropertyLinks.keySet()) {
            // Unlike the other lookups, null arguments throw nothing here: equals against null is
            // false and the result is simply empty.
            if (identifier.getObjectClass().equals(objectClass) && identifier.getObjectId().equals(objectId)) {
                ret.add(identifier.getPropertyName());
            }
        }
        ret.trimToSize();
        return ret;
    }

    @Override
    public void handleEvent(IdEvent event) {
        // Event types other than these two are ignored.
        if (event instanceof IdChangeEvent) {
            handle((IdChangeEvent) event);
        } else if (event instanceof IdNotificationEvent) {
            handle((IdNotificationEvent) event);
        }
    }

    private void handle(IdNotificationEvent notificationEvent) {
        // ignore at the moment
    }

    private void handle(IdChangeEvent changeEvent) {
        // Nothing happens when old and new ids are equal by NullSafeHelper.equals.
        if (!NullSafeHelper.equals(changeEvent.getNewElementId(), changeEvent.getOldElementId())) {
            // change ids
            final long objectId = changeEvent.getOldElementId();
            final Class<?> objectClass = changeEvent.getObjectClass();
            final long newObjectId = changeEvent.getNewElementId();

            // Only if some known key matched are the link collections rewritten; otherwise they
            // are left untouched.
            final boolean exists = changeIdRespectingHashCode(knownObjects, objectClass, objectId, newObjectId);
            if (exists) {
                // no other, known objects elements can be affected
                changeIdRespectingHashCode(objectLinks, objectClass, objectId, newObjectId);
                // Every target set is visited, since any object may be linked from any other.
                for (final Set<ObjectKey> links : objectLinks.values()) {
                    changeIdRespectingHashCode(links, objectClass, objectId, newObjectId);
                }
                // Property keys are created anew for each link, so they never share instances with
                // the other collections and are rewritten here on their own.
                changeIdRespectingHashCode(objectPropertyLinks, objectClass, objectId, newObjectId);
                for (final Set<ObjectKey> links : objectPropertyLinks.values()) {
                    changeIdRespectingHashCode(links, objectClass, objectId, newObjectId);
                }
            }
        }
    }

    /**
     * The hashCode of a key depends on its id, and key instances are shared between collections,
     * so a key may already carry the new id while it sits in its old hash bucket. Matching keys are
     * changed, and the set is rebuilt whenever it holds a key with the new id. Returns true if at
     * least one key matched.
     */
    private static <E extends ObjectKey> boolean changeIdRespectingHashCode(
            final Set<E> objects, final Class<?> objectClass, final long objectId, final long newObjectId) {
        boolean matched = false;
        boolean rehash = false;
        // Changing ids inside the loop alters no set structure, so no
        // ConcurrentModificationException arises; the hash buckets, however, go stale.
        for (final E elem : objects) {
            if (elem.getObjectId().longValue() == objectId && elem.getObjectClass() == objectClass) {
                elem.setObjectId(newObjectId);
                matched = true;
            }
            // Checked after a possible change, so it is true both for keys changed just now and
            // for keys already changed through another collection.
            rehash |= elem.getObjectId().longValue() == newObjectId && elem.getObjectClass() == objectClass;
        }
        // Example: key Foo#5 sits in the bucket for hash(Foo,5); once it becomes Foo#9,
        // contains(Foo#9) searches the bucket for 9 and misses it. Clearing and re-adding places
        // every key by its current hash, and if the set already held an equal Foo#9, only one of
        // them survives.
        if (rehash) {
            final List<E> all = new ArrayList<E>(objects);
            objects.clear();
            objects.addAll(all);
        }
        return matched;
    }

    private static <K extends ObjectKey> void changeIdRespectingHashCode(
            final Map<K, Set<ObjectKey>> objects, final Class<?> objectClass, final long objectId, final long newObjectId) {
        // Same in-place rewrite for map keys; no match flag is returned, as the caller relies only
        // on the set variant's result.
        boolean rehash = false;
        for (final K key : objects.keySet()) {
            if (key.getObjectId().longValue() == objectId && key.getObjectClass() == objectClass) {
                key.setObjectId(newObjectId);
            }
            rehash |= key.getObjectId().longValue() == newObjectId && key.getObjectClass() == objectClass;
        }
        if (rehash) {
            // Copying into a new HashMap rehashes every key by its current id while keeping the
            // same target set instances as values; if a changed key now equals another key, only
            // one of the two entries remains.
            final Map<K, Set<ObjectKey>> all = new HashMap<K, Set<ObjectKey>>(objects);
            objects.clear();
            objects.putAll(all);
        }
    }

    /**
     * Called by the service for the net of the event's project; applies one link or unlink.
     */
    void handleEvent(ObjectNetEvent event) {
        final ObjectIdentifier linkSource = event.getLinkSource();
        final ObjectIdentifier linkTarget = event.getLinkTarget();
        final ObjectNetEvent.UpdateType updateType = event.getUpdateType();
        
        // Recorded once per direction: linking A to B with properties p and q stores A to B under
        // p and B to A under q, so both ends become sources.
        link(event.getSourceProperty(), linkSource, linkTarget, updateType);
        link(event.getTargetProperty(), linkTarget, linkSource, updateType);
    }

    private void link(String sourceProperty, ObjectIdentifier linkSource, ObjectIdentifier linkTarget,
            ObjectNetEvent.UpdateType updateType) {
        // A passed ObjectKey is stored as that same instance and so may be shared across
        // collections; any other identifier is copied into a new key.
        final ObjectKey from =linkSource instanceof ObjectKey ? (ObjectKey) linkSource : new ObjectKey(linkSource);
        // A null property name throws NullPointerException here, before any collection is touched.
        final PropertyKey fromProp = new PropertyKey(linkSource.getObjectClass(), linkSource.getObjectId(), sourceProperty);
        final ObjectKey to =linkTarget instanceof ObjectKey ? (ObjectKey) linkTarget : new ObjectKey(linkTarget);

        Set<ObjectKey> linkTargets = objectLinks.get(from);
        // Any update type other than LINK, null included, takes the removal branch.
        if (updateType == ObjectNetEvent.UpdateType.LINK) {
            if (linkTargets == null) {
                // The target set is created only on the first link from this source. Each property
                // keeps its own target set.
                linkTargets = new HashSet<ObjectKey>(8);
                // Adding is a no-op when the source is already known, for instance as an earlier
                // target, since equality is by class and id.
                knownObjects.add(from);
                objectLinks.put(from, linkTargets);
            }
            Set<ObjectKey> propertyTargets = objectPropertyLinks.get(fromProp);
            if (propertyTargets == null) {
                propertyTargets = new HashSet<ObjectKey>(8);
                objectPropertyLinks.put(fromProp, propertyTargets);
            }
            propertyTargets.add(to);
            linkTargets.add(to);
            // The target becomes known even though it has no targets of its own yet.
            if (!knownObjects.contains(to)) {
                knownObjects.add(to);
            }
        } else {
            if (linkTargets != null) {
                // The object-wide set holds each target once, so this removes it even if another
                // property of the source still links it.
                linkTargets.remove(to);
            }
            final Set<ObjectKey> propertyTargets = objectPropertyLinks.get(fromProp);
            if (propertyTargets != null) {
                propertyTargets.remove(to);
                if (propertyTargets.isEmpty()) {
                    objectPropertyLinks.remove(fromProp);
                }
            }
            // The source's entries are dropped once it has no targets left, or if it was never
            // linked. The source is removed from knownObjects in both cases.
            if (linkTargets == null || linkTargets.size()==0) {
                knownObjects.remove(from);
                objectLinks.remove(from);
                // This property entry may already be gone from the emptiness check above; removing
                // a missing key does nothing.
                objectPropertyLinks.remove(fromProp);
            }
        }
    }
    
    /**
     * Node identity in the net: a class plus a mutable id. Equality and hash both depend on the
     * id, so after setObjectId the key must be rehashed in every hash collection that holds it.
     */
    private static class ObjectKey implements ObjectIdentifier {
        private final Class<?> objectClass;
        private Long objectId;
        
        public ObjectKey(Class<?> objectClass, Long objectId) {
            // Both parts are required because hashCode and equals dereference them without checks.
            if (objectClass == null) {
                throw new NullPointerException("objectClass");
            }
            if (objectId == null) {
                throw new NullPointerException("objectId");
            }
            this.objectClass = objectClass;
            setObjectId(objectId);
        }
        
        public ObjectKey(ObjectIdentifier cloneThis) {
            this(cloneThis.getObjectClass(), cloneThis.getObjectId());
        }

        @Override
        public final Class<?> getObjectClass() {
            return objectClass;
        }
    
        @Override
        public final Long getObjectId() {
            return objectId;
        }
    
        
        /**
         * Refusing null keeps hashCode and equals free of null checks after an id change.
         */
        final void setObjectId(Long objectId) {
            if (objectId == null) {
                throw new NullPointerException("objectId");
            }
            this.objectId = objectId;
        }

        @Override
    	 public int hashCode() {
    	        final int prime = 31;
    	        int result = 1;
    	        result = prime * result + objectClass.hashCode();
    	        result = prime * result + objectId.hashCode();
    	        return result;
    	 }
    
        @Override
    	 public boolean equals(Object obj) {
    	        if (this == obj)
    	            return true;
    	        if (obj == null)
    	            return false;
    	        if (!(obj instanceof ObjectKey))
    	            return false;
    	        ObjectKey other = (ObjectKey) obj;
    	        if (!objectClass.equals(other.objectClass))
    	            return false;
    	        return objectId.equals(other.objectId); 
    	 }
        
        @Override
        public String toString() {
            final StringBuilder builder = new StringBuilder();
            builder.append("ObjectKey [").append(objectClass.getName()).append("#").append(objectId).append("]");
            return builder.toString();
        }
    }
    
    /**
     * Adds a property name to class and id, so one object can keep a separate target set per
     * property.
     */
    private static class PropertyKey extends ObjectKey {
        private final String propertyName;
        
        public PropertyKey(Class<?> objectClass, Long objectId, String propertyName) {
            super(objectClass, objectId);
            if (propertyName == null) {
                throw new NullPointerException("propertyName");
            }
            this.propertyName = propertyName;
        }
    
        public String getPropertyName() {
            return propertyName;
        }

        @Override
    	 public int hashCode() {
    	        final int prime = 31;
    	        // Built on the parent hash, so an id change alters this hash too.
    	        int result = super.hashCode();
    	        result = prime * result + propertyName.hashCode();
    	        return result;
    	 }
    
        @Override
    	 public boolean equals(Object obj) {
    	        if (this == obj)
    	            return true;
    	        if (!super.equals(obj))
    	            return false;
    	        return propertyName.equals(((PropertyKey)obj).propertyName);
    	 }
    }

}
