/*
 * Keeps the attributes of one owning model object, indexed by name, and keeps them in step with
 * the owner, a project-wide attribute cache and change events. Active attributes live in nameMap;
 * removed attributes that are not new move to deletedNameMap, so generateAttributesTransferables
 * still reports them until setVersion clears that map. Attributes are built in three places:
 * createAttribute for brand-new ones, initializeAttribute (via the constructor or setVersion) from
 * stored elements and transferables, and createInheritedAttribute from a vendor parent's
 * attribute. refreshInheritedAttributes and notifyValueChanged keep inherited copies aligned with
 * the parent through the INHERITABLE, INHERITED and OVERWRITTEN flags. Every newly built attribute
 * is added to the cache and announced to the owner with a CREATED event.
 */
package com.obbebex.ite.model.common.impl.attributes;

import com.obbebex.event.util.EventFactory;
import com.obbebex.ite.attribute.server.api.AttributeTransferable;
import com.obbebex.ite.common.util.NullSafeHelper;
import com.obbebex.ite.common.util.StringHelper;
import com.obbebex.ite.model.common.api.attributes.Attribute;
import com.obbebex.ite.model.common.api.attributes.AttributeFlag;
import com.obbebex.ite.model.common.api.attributes.AttributeModelProvider;
import com.obbebex.ite.model.common.api.attributes.AttributeType;
import com.obbebex.ite.model.common.api.attributes.AttributesHelper;
import com.obbebex.ite.model.common.api.exception.BugException;
import com.obbebex.ite.model.event.util.CommonEvent;

import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class AttributesHelperImpl implements AttributesHelper
{
    /**
     * Source of the project id, element id, vendor parent and owner element, and the sink for
     * events and add/remove/rename notifications.
     */
    private final AttributeModelProvider owner;
    /**
     * Live attributes keyed by name; getAttribute and the list methods still filter out entries
     * whose isDeleted() is true.
     */
    private Map<String, AbstractAttribute> nameMap;
    /**
     * Removed attributes that were not new, kept so their deletion is still emitted as a
     * transferable; emptied by setVersion.
     */
    private Map<String, AbstractAttribute> deletedNameMap;
    /**
     * Loaded lazily from AttributeCacheMap on first use, so owner.getProjectId() must be valid by
     * then.
     */
    private AttributeCache attributeCache = null;

    public AttributesHelperImpl(AttributeModelProvider owner)
    {
        if (owner == null)
        {
            throw new IllegalArgumentException("owner cannot be null!");
        }
        this.owner = owner;
        nameMap = new HashMap<String, AbstractAttribute>();
        deletedNameMap = new HashMap<String, AbstractAttribute>();
    }

    /**
     * Builds one inherited copy per parent attribute; the list must not be null, since the
     * for-each loop would throw NullPointerException.
     */
    public AttributesHelperImpl(AttributeModelProvider owner, List<? extends Attribute> inheritedAttributes)
    {
        if (owner == null)
        {
            throw new IllegalArgumentException("provider cannot be null!");
        }
        this.owner = owner;
        nameMap = new HashMap<String, AbstractAttribute>();
        deletedNameMap = new HashMap<String, AbstractAttribute>();
        for (Attribute attr : inheritedAttributes)
        {
            createInheritedAttribute(attr);
        }
    }

    /**
     * One list may be null and is then treated as empty, but not both; delegating to this(owner)
     * sets up the empty maps before initializeHelper fills them.
     */
    public AttributesHelperImpl(AttributeModelProvider owner, List<AttributeElement> elements, List<AttributeTransferable> transferables)
    {
        this(owner);

        if (elements == null && transferables == null)
        {
            throw new IllegalArgumentException("Both elements and transferables are null!!!");
        }

        if (elements == null)
        {
            elements = Collections.emptyList();
        }

        if (transferables == null)
        {
            transferables = Collections.emptyList();
        }
        initializeHelper(elements, transferables);
    }

    public List<AttributeTransferable> generateAttributesTransferables()
    {
        // The result holds live and pending-deleted attributes alike, in HashMap iteration order,
        // which is not stable.
        List<AttributeTransferable> transferables = new LinkedList<AttributeTransferable>();

        List<AbstractAttribute> attributesList = new LinkedList<AbstractAttribute>();
        attributesList.addAll(nameMap.values());
        attributesList.addAll(deletedNameMap.values());

        for (AbstractAttribute attribute : attributesList)
        {
            // A pure inherited copy carries nothing of its own, so it produces no transferable.
            if (attribute.isinheritedAndNeverOverwritten())
            {
                continue;
            }
            AttributeTransferable t = attribute.generateTransferable();
            transferables.add(t);
        }
        return transferables;
    }

    private AttributeCache getAttributeCache()
    {
        if (attributeCache == null)
        {
            attributeCache = AttributeCacheMap.getCache(owner.getProjectId());
        }
        return attributeCache;
    }

    /**
     * Trims the name before the duplicate check, so " size " is stored as "size" and then clashes
     * with an existing "size"; names that exist only in deletedNameMap are not checked and can be
     * reused.
     */
    public AbstractAttribute createAttribute(long attributeId, String name, AttributeType type)
    {
        if (name == null)
        {
            throw new IllegalArgumentException("name is null");
        }

        if (type == null)
        {
            throw new IllegalArgumentException("type is null");
        }

        name = name.trim();

        if (nameMap.containsKey(name))
        {
            String msg = StringHelper.concat("There is already a attribute with the name \"", name, "\"");
            throw new IllegalArgumentException(msg);
        }

        long projectId = owner.getProjectId();
        AbstractAttribute newAttribute;
        switch (type)
        {
            case STRING:
            {
                newAttribute = new StringAttributeImpl(attributeId, projectId, name, owner);
                break;
            }
            case BOOLEAN:
            {
                newAttribute = new BooleanAttributeImpl(attributeId, projectId, name, owner);
                break;
            }
            case INTEGER:
            {
                newAttribute = new IntegerAttributeImpl(attributeId, projectId, name, owner);
                break;
            }
            case REAL:
            {
                newAttribute = new RealAttributeImpl(attributeId, projectId, name, owner);
                break;
            }
            case FILE:
            {
                newAttribute = new FileAttributeImpl(attributeId, projectId, name, owner);
                break;
            }
            case FOLDER:
            {
                newAttribute = new FolderAttributeImpl(attributeId, projectId, name, owner);
                break;
            }
            case URL:
            {
                newAttribute = new URLAttributeImpl(attributeId, projectId, name, owner);
                break;
            }
            case DATE:
            {
                newAttribute = new DateAttributeImpl(attributeId, projectId, name, owner);
                break;
            }
            default:
            {
                String msg = StringHelper.concat("Illegal Type \"", type.toString(), "\"");
                throw new IllegalArgumentException(msg);
            }
        }
        // Keyed by the attribute's own name; the cache, the owner notification and the CREATED
        // event follow in that order.
        nameMap.put(newAttribute.getName(), newAttribute);
        getAttributeCache().addAttribute(newAttribute);
        owner.notifyAttributeAddedOrRemoved();
        owner.fireEvent(EventFactory.createEvent(newAttribute, CommonEvent.CREATED));

        return newAttribute;
    }

    /**
     * Returns a fresh list, so callers may change it without touching nameMap.
     */
    public List<AbstractAttribute> getAttributeList()
    {
        LinkedList<AbstractAttribute> returnList = new LinkedList<AbstractAttribute>();
        for (AbstractAttribute attr : nameMap.values())
        {
            if (attr.isDeleted())
            {
                continue;
            }
            returnList.add(attr);
        }
        return returnList;
    }

    /**
     * Returns null for an unknown name, but the owner is still notified in that case.
     */
    public Attribute removeAttribute(String name) throws IllegalArgumentException
    {
        Attribute attributeToRemove = removeAttributesFromMapsAndCache(name);
        owner.notifyAttributeAddedOrRemoved();
        return attributeToRemove;
    }

    private Attribute removeAttributesFromMapsAndCache(String attributeName)
    {
        AbstractAttribute attributeToRemove = nameMap.get(attributeName);
        if (attributeToRemove == null)
        {
            return null;
        }

        nameMap.remove(attributeName);
        // A new attribute is dropped completely: its checked element is detached from the owner
        // element and the owner rechecks whether it is current. Any other attribute is parked in
        // deletedNameMap and flagged deleted so its removal can still be sent out.
        if (attributeToRemove.isNew())
        {
            owner.getAttributeOwnerElement().removeAttribute(attributeToRemove.getCheckedElement());
            owner.checkIfCurrent();
        }
        else
        {
            deletedNameMap.put(attributeName, attributeToRemove);
            attributeToRemove.setDeleted();
        }

        // Both paths take the attribute out of the cache.
        getAttributeCache().removeAttribute(attributeToRemove);
        return attributeToRemove;
    }

    /**
     * Yields null both for an unknown name and for an entry flagged deleted.
     */
    public Attribute getAttribute(String name)
    {
        AbstractAttribute attr = nameMap.get(name);
        if (attr != null && attr.isDeleted())
        {
            return null;
        }
        return attr;
    }

    /**
     * Runs the inherited refresh first so nameMap reflects the parent before it is snapshotted,
     * then rebuilds nameMap from scratch out of the new version's transferables.
     */
    public void setVersion(long oldVendorElementId, long newVendorElementId, List<AttributeTransferable> attributes)
    {
        refreshInheritedAttributes();
        getAttributeCache().replaceVendorId(oldVendorElementId, newVendorElementId);
        // The snapshot lets every transferable find its former attribute by name; whatever is left
        // in it at the end is missing from the new version.
        HashMap<String, AbstractAttribute> nameMapCopy = new HashMap<String, AbstractAttribute>(nameMap);
        nameMap.clear();

        for (AttributeTransferable transferable : attributes)
        {
            // Matching order is cache by id, then the snapshot by name, then deletedNameMap by
            // name; every match is taken out of deletedNameMap so the purge below does not drop
            // it.
            AbstractAttribute abstractAttribute = getAttributeCache().getAttribute(transferable.getId());
            if (abstractAttribute == null)
            {
                abstractAttribute = nameMapCopy.get(transferable.getName());
                if (abstractAttribute == null)
                {
                    abstractAttribute = deletedNameMap.remove(transferable.getName());
                }
                else
                {
                    deletedNameMap.remove(transferable.getName());
                }
            }
            else
            {
                deletedNameMap.values().remove(abstractAttribute);
            }

            if (abstractAttribute == null)
            {
                // initializeAttribute already puts the new attribute into a map and the cache and
                // fires CREATED; the put below then re-keys it under the transferable's name.
                abstractAttribute = initializeAttribute(null, transferable);
            }

            // The old name is read before setTransferable may change it, so renames are handled:
            // an attribute "a" that comes back named "c" ends up under "c" and "a" leaves the
            // snapshot.
            String oldName = abstractAttribute.getName();
            abstractAttribute.setTransferable(oldVendorElementId, transferable);
            nameMap.put(transferable.getName(), abstractAttribute);

            nameMapCopy.remove(oldName);
        }

        // Pending deletions that no transferable claimed are gone for good in this version and are
        // purged from the cache.
        for (AbstractAttribute deleted : deletedNameMap.values())
        {
            getAttributeCache().removeAttribute(deleted);
        }
        deletedNameMap.clear();


        for (AbstractAttribute deleted : nameMapCopy.values())
        {
            // Pure inherited copies are not in the transferables, so they are put back rather than
            // treated as deleted.
            if (deleted.isinheritedAndNeverOverwritten())
            {
                nameMap.put(deleted.getName(), deleted);
                continue;
            }
            getAttributeCache().removeAttribute(deleted);
            // The entry is removed only if that name still maps to this very instance, so an
            // attribute that now owns the name is kept.
            if (nameMap.get(deleted.getName()) == deleted)
            {
                nameMap.remove(deleted.getName());
            }
            owner.fireEvent(EventFactory.createEvent(deleted, CommonEvent.DELETED));
        }

        owner.notifyAttributeAddedOrRemoved();
    }

    /**
     * Pairs stored elements with transferables by id; for example elements with ids 1 and 2 and
     * transferables 2 and 3 give 1 with null, 2 with its transferable, and 3 built from its
     * transferable alone. With duplicate transferable ids the last one in the list wins.
     */
    private void initializeHelper(List<AttributeElement> elements, List<AttributeTransferable> transferables)
    {
        Map<Long, AttributeTransferable> transferableIdMap = new HashMap<Long, AttributeTransferable>();
        for (AttributeTransferable t : transferables)
        {
            transferableIdMap.put(t.getId(), t);
        }

        //initialize all existing Elements
        for (AttributeElement e : elements)
        {
            // Removing the match ensures each transferable is used once, so only unmatched ones
            // reach the second loop.
            AttributeTransferable t = transferableIdMap.remove(e.getId());
            initializeAttribute(e, t);
        }
        //initialize all new Transferables
        for (AttributeTransferable t : transferableIdMap.values())
        {
            initializeAttribute(null, t);
        }
    }

    /**
     * At least one argument must be non-null, which makes transferable safe to read when element
     * is null; the element's own type takes precedence over the transferable's type string.
     */
    private AbstractAttribute initializeAttribute(AttributeElement element, AttributeTransferable transferable)
    {
        if (element == null && transferable == null)
        {
            throw new BugException("Both element and transferable are null!!!");
        }
        if (element != null)
        {
            element.setOwner(owner);
        }
        AttributeType type;

        if (element == null)
        {
            type = AttributeType.parseType(transferable.getType());
        }
        else
        {
            type = element.getType();
        }

        long projectId = owner.getProjectId();
        AbstractAttribute newAttribute;
        switch (type)
        {
            case STRING:
            {
                newAttribute = new StringAttributeImpl(projectId, owner, transferable, element);
                break;
            }
            case BOOLEAN:
            {
                newAttribute = new BooleanAttributeImpl(projectId, owner, transferable, element);
                break;
            }
            case INTEGER:
            {
                newAttribute = new IntegerAttributeImpl(projectId, owner, transferable, element);
                break;
            }
            case REAL:
            {
                newAttribute = new RealAttributeImpl(projectId, owner, transferable, element);
                break;
            }
            case FILE:
            {
                newAttribute = new FileAttributeImpl(projectId, owner, transferable, element);
                break;
            }
            case FOLDER:
            {
                newAttribute = new FolderAttributeImpl(projectId, owner, transferable, element);
                break;
            }
            case URL:
            {
                newAttribute = new URLAttributeImpl(projectId, owner, transferable, element);
                break;
            }
            case DATE:
            {
                newAttribute = new DateAttributeImpl(projectId, owner, transferable, element);
                break;
            }
            default:
            {
                String msg = StringHelper.concat("Illegal Type \"", type.toString(), "\"");
                throw new IllegalArgumentException(msg);
            }
        }

        // An element already marked deleted goes straight to deletedNameMap; unlike
        // createAttribute, the owner is not notified of an add here.
        if (element != null && element.isDeleted())
        {
            deletedNameMap.put(newAttribute.getName(), newAttribute);
        }
        else
        {
            nameMap.put(newAttribute.getName(), newAttribute);
        }

        getAttributeCache().addAttribute(newAttribute);
        owner.fireEvent(EventFactory.createEvent(newAttribute, CommonEvent.CREATED));
        return newAttribute;
    }

    /**
     * Does nothing unless an attribute with the old name and the same type exists; Map.put
     * replaces any entry already stored under newName.
     */
    public void notifyRenameAttribute(AttributeType type, String oldName, String newName)
    {
        AbstractAttribute attr = nameMap.get(oldName);

        if (attr == null)
        {
            return;
        }

        if (!NullSafeHelper.areEqual(attr.getType(), type))
        {
            return;
        }

        attr = nameMap.remove(oldName);
        nameMap.put(newName, attr);
        attr.updateInherithedName(newName);
        // The cache and the owner hear of the rename after the local map, so both see the
        // attribute under its new key.
        getAttributeCache().renameAttribute(owner.getElementId(), oldName, newName);
        owner.notifyRenameAttribute(type, oldName, newName);
    }

    /**
     * Also true for an entry flagged deleted in nameMap; deletedNameMap is not consulted.
     */
    public boolean hasAttributeWithName(String name)
    {
        return nameMap.containsKey(name);
    }

    /**
     * Replaces any entry with the same name in nameMap and, unlike createAttribute, does not call
     * notifyAttributeAddedOrRemoved.
     */
    public AbstractAttribute createInheritedAttribute(Attribute parent)
    {
        if (parent == null)
        {
            throw new IllegalArgumentException("parent is null");
        }

        AbstractAttribute newAttribute;
        switch (parent.getType())
        {
            case STRING:
            {
                newAttribute = new StringAttributeImpl(parent, owner);
                break;
            }
            case BOOLEAN:
            {
                newAttribute = new BooleanAttributeImpl(parent, owner);
                break;
            }
            case INTEGER:
            {
                newAttribute = new IntegerAttributeImpl(parent, owner);
                break;
            }
            case REAL:
            {
                newAttribute = new RealAttributeImpl(parent, owner);
                break;
            }
            case FILE:
            {
                newAttribute = new FileAttributeImpl(parent, owner);
                break;
            }
            case FOLDER:
            {
                newAttribute = new FolderAttributeImpl(parent, owner);
                break;
            }
            case URL:
            {
                newAttribute = new URLAttributeImpl(parent, owner);
                break;
            }
            case DATE:
            {
                newAttribute = new DateAttributeImpl(parent, owner);
                break;
            }
            default:
            {
                String msg = StringHelper.concat("Illegal Type \"", parent.getType().toString(), "\"");
                throw new IllegalArgumentException(msg);
            }
        }
        nameMap.put(newAttribute.getName(), newAttribute);
        getAttributeCache().addAttribute(newAttribute);
        owner.fireEvent(EventFactory.createEvent(newAttribute, CommonEvent.CREATED));

        return newAttribute;
    }

    public boolean containsAttribute(Attribute attribute)
    {
        // A linear scan over the values using equals.
        return nameMap.values().contains(attribute);
    }

    /**
     * Any pending deletion counts as a change; with both maps empty the result is true.
     */
    public boolean areAttributesContentEqual()
    {
        if (!deletedNameMap.isEmpty())
        {
            return false;
        }

        for (AbstractAttribute attr : nameMap.values())
        {
            if (!attr.isContentCurrent())
            {
                return false;
            }
        }
        return true;
    }

    /**
     * Without a vendor parent nothing changes, including attributes already flagged INHERITED.
     */
    public void refreshInheritedAttributes()
    {
        AttributeVendor vendorParent = owner.getVendorParent();

        // Each parent attribute handled is taken out of this snapshot, so what remains afterwards
        // has no counterpart in the parent.
        HashMap<String, AbstractAttribute> nameMapCopy = new HashMap<String, AbstractAttribute>(nameMap);

        if (vendorParent != null)
        {
            List<? extends Attribute> parentsAttributeList = vendorParent.getAttributeList();

            for (Attribute parentsAttribute : parentsAttributeList)
            {
                // Only attributes flagged INHERITABLE or INHERITED at the parent are passed down.
                if (!parentsAttribute.hasFlag(AttributeFlag.INHERITABLE) && !parentsAttribute.hasFlag(AttributeFlag.INHERITED))
                {
                    continue;
                }

                AbstractAttribute attr = nameMapCopy.remove(parentsAttribute.getName());

                if (attr == null)
                {
                    createInheritedAttribute(parentsAttribute);
                    continue;
                }

                // On a type mismatch the local attribute is left untouched but, being out of the
                // snapshot, it also survives the purge below.
                if (NullSafeHelper.areEqual(attr.getType(), parentsAttribute.getType()))
                {
                    // An own attribute that now collides with the parent's becomes an inherited
                    // one; for example a local "color" holding red under a parent "color" holding
                    // blue ends up INHERITED and OVERWRITTEN, while an equal value gives INHERITED
                    // only.
                    if (attr.hasFlag(AttributeFlag.INHERITABLE))
                    {
                        attr.removeFlag(AttributeFlag.INHERITABLE);
                        attr.addFlag(AttributeFlag.INHERITED);
                        if (!NullSafeHelper.areEqual(parentsAttribute.getValue(), attr.getValue()))
                        {
                            attr.addFlag(AttributeFlag.OVERWRITTEN);
                        }
                    }
                    else if (attr.isInherited() && !attr.isOverwritten() &&
                             !NullSafeHelper.areEqual(attr.getValueAsString(), parentsAttribute.getValueAsString()))
                    {
                        // Values are compared and copied as strings; an overwritten attribute
                        // keeps its own value.
                        attr.updateInherithedValue(parentsAttribute.getValueAsString());
                    }
                }
            }

            boolean removed = false;
            // A remaining INHERITED attribute lost its parent and is removed the same way
            // removeAttribute does it; the owner is notified once, however many were removed.
            for (AbstractAttribute attr : nameMapCopy.values())
            {
                if (attr.hasFlag(AttributeFlag.INHERITED))
                {
                    removeAttributesFromMapsAndCache(attr.getName());
                    removed = true;
                }
            }
            if (removed)
            {
                owner.notifyAttributeAddedOrRemoved();
            }
        }
    }

    public static boolean isInheritable(Attribute attribute)
    {
        return attribute.hasFlag(AttributeFlag.INHERITABLE);
    }


    public static boolean isInherited(Attribute attribute)
    {
        return attribute.hasFlag(AttributeFlag.INHERITED);
    }

    public static boolean isOverwritten(Attribute attribute)
    {
        return attribute.hasFlag(AttributeFlag.OVERWRITTEN);
    }

    /**
     * Skips inherited copies as well as deleted entries, so only attributes defined on this owner
     * are returned.
     */
    public List<AbstractAttribute> getOwnAttributeList()
    {
        LinkedList<AbstractAttribute> returnList = new LinkedList<AbstractAttribute>();
        for (AbstractAttribute attr : nameMap.values())
        {
            if (attr.isInherited() || attr.isDeleted())
            {
                continue;
            }
            returnList.add(attr);
        }
        return returnList;
    }

    /**
     * If the entry under the parent's name is the parent itself, it is returned unchanged. An
     * inherited copy of the same type takes the parent's value converted by its type's toString,
     * unless it is overwritten with a different value, in which case null is returned. Any other
     * case returns the entry, which is null when the name is unknown.
     */
    public Attribute notifyValueChanged(Attribute parent)
    {
        String name = parent.getName();
        AbstractAttribute attribute = nameMap.get(name);
        if (parent == attribute)
        {
            return attribute;
        }
        if (attribute != null && NullSafeHelper.areEqual(parent.getType(), attribute.getType()))
        {
            if (attribute.isInherited())
            {
                if (attribute.isOverwritten() && !NullSafeHelper.areEqual(parent.getValue(), attribute.getValue()))
                {
                    return null;
                }
                else
                {
                    attribute.updateInherithedValue(attribute.getType().toString(parent.getValue()));
                }
            }
        }
        return attribute;
    }
}
