/*
 * Keeps the versioned attributes of one owner in a map keyed by name and a map from a parent
 * attribute's element id to the local attribute that inherits from it, and builds the typed
 * attribute object for each AttributeType. Attributes arrive by three paths: fresh creation by
 * name and type, inheritance from a parent attribute, and loading from stored elements and
 * transferables; setVersion later replaces the whole set from a list of transferables. A
 * project-wide ParentChildManager, fetched lazily through the owner's project id, is kept in step
 * whenever attributes are added, removed or re-parented. Deleted attributes, and inherited ones
 * that are not inheritable, stay in the name map but are hidden from the list and lookup methods,
 * while changes are reported through the owner's fireEvent and notify methods.
 */
package com.obbebex.ite.model.common.impl.versionedattributes;

import com.obbebex.event.util.EventFactory;
import com.obbebex.ite.attribute.server.api.VersionedAttributeTransferable;
import com.obbebex.ite.attribute.server.api.VersionedAttributeTransferableComparator;
import com.obbebex.ite.common.util.NullSafeHelper;
import com.obbebex.ite.common.util.StringHelper;
import com.obbebex.ite.model.common.api.attributes.AttributeType;
import com.obbebex.ite.model.common.api.exception.BugException;
import com.obbebex.ite.model.common.api.versionedattributes.VersionedAttribute;
import com.obbebex.ite.model.common.api.versionedattributes.VersionedAttributeModelProvider;
import com.obbebex.ite.model.common.api.versionedattributes.VersionedAttributeProvider;
import com.obbebex.ite.model.common.api.versionedattributes.VersionedAttributesHelper;
import com.obbebex.ite.model.event.util.CommonEvent;

import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class VersionedAttributesHelperImpl implements VersionedAttributesHelper {
    /**
     * Supplies the project id and owner element, and receives every event and notification raised
     * here.
     */
    private final VersionedAttributeModelProvider owner;

    /**
     * Holds every attribute, including deleted and hidden ones, so hasAttributeWithName,
     * containsAttribute and areVersionedAttributesContentEqual see entries that
     * getVersionedAttributeList leaves out.
     */
    private final Map<String, AbstractVersionedAttribute> nameMap;
    /**
     * Key is the element id of the parent attribute; value is the local attribute inheriting from
     * it. notifyValueChanged and replaceParentId route parent changes through this map.
     */
    private final Map<Long, AbstractVersionedAttribute> parentIdMap = new HashMap<Long, AbstractVersionedAttribute>();
    /**
     * Read only through getParentChildManager, which fills it on first use.
     */
    private ParentChildManager parentChildManager = null;

    public VersionedAttributesHelperImpl(VersionedAttributeModelProvider owner) {
        if (owner == null) {
            throw new IllegalArgumentException("owner cannot be null!");
        }
        this.owner = owner;
        this.nameMap = new HashMap<String, AbstractVersionedAttribute>();
    }

    /**
     * inheritedAttributes must be non-null; each entry goes through createInheritedAttribute, so
     * one CREATED event is fired per attribute while the object is still being constructed.
     */
    public VersionedAttributesHelperImpl(VersionedAttributeModelProvider owner, List<? extends VersionedAttribute> inheritedAttributes) {
        if (owner == null) {
            throw new IllegalArgumentException("provider cannot be null!");
        }
        this.owner = owner;
        this.nameMap = new HashMap<String, AbstractVersionedAttribute>();
        for (VersionedAttribute attr : inheritedAttributes) {
            createInheritedAttribute(attr);
        }
    }

    /**
     * One of the two lists may be null and is then treated as empty; only both null is rejected.
     */
    public VersionedAttributesHelperImpl(VersionedAttributeModelProvider owner, List<VersionedAttributeElement> elements, List<VersionedAttributeTransferable> transferables) {
        this(owner);

        if ((elements == null) && (transferables == null)) {
            throw new IllegalArgumentException("Both elements and transferables are null!!!");
        }

        if (elements == null) {
            elements = Collections.emptyList();
        }
        if (transferables == null) {
            transferables = Collections.emptyList();
        }

        // Elements and transferables are paired by id in initializeHelper, which fires no events.
        initializeHelper(elements, transferables);
    }

    @Override
    public List<VersionedAttributeTransferable> generateVersionedAttributesTransferables() {
        List<VersionedAttributeTransferable> transferables = new LinkedList<VersionedAttributeTransferable>();

        for (AbstractVersionedAttribute attribute: getVersionedAttributeList()) {
            VersionedAttributeTransferable t = attribute.generateTransferable();
            transferables.add(t);
        }
        Collections.sort(transferables, VersionedAttributeTransferableComparator.getInstance());
        return transferables;
    }

    /**
     * The manager is looked up once for the owner's project id and cached; a later change of the
     * owner's project id would not be seen.
     */
    private ParentChildManager getParentChildManager() {
        if (parentChildManager == null) {
            this.parentChildManager = ParentChildManagerMap.getManager(owner.getProjectId());
        }
        return parentChildManager;
    }

    /**
     * The name is trimmed before the duplicate check, so " Size" and "Size" collide. A name held
     * by a deleted attribute can be reused: the old element is detached from the owner element and
     * the map entry is replaced; a live attribute with that name raises IllegalArgumentException.
     */
    @Override
    public AbstractVersionedAttribute createAttribute(long attributeId, String name,
                                                      AttributeType type) {
        if (name == null) {
            throw new IllegalArgumentException("name is null");
        }
        if (type == null) {
            throw new IllegalArgumentException("type is null");
        }

        name = name.trim();

        AbstractVersionedAttribute existingAttr = nameMap.get(name);
        if (existingAttr != null) {
            if (!existingAttr.isDeleted()) {
                String msg = StringHelper.concat("There is already a versioned attribute with the name \"", name, "\"");
                throw new IllegalArgumentException(msg);
            }

            // Only a deleted attribute reaches here; its element may be null if it was never
            // stored.
            VersionedAttributeElement element = existingAttr.getElement();
            if (element != null) {
                owner.getOwnerElement().removeVersionedAttribute(element);
            }
        }

        long projectId = owner.getProjectId();

        AbstractVersionedAttribute newAttribute;

        switch (type) {
            case STRING:
                newAttribute = new VersionedStringAttributeImpl(attributeId, projectId, owner, name);
                break;

            case BOOLEAN:
                newAttribute = new VersionedBooleanAttributeImpl(attributeId, projectId, owner, name);
                break;

            case INTEGER:
                newAttribute = new VersionedIntegerAttributeImpl(attributeId, projectId, owner, name);
                break;

            case REAL:
                newAttribute = new VersionedRealAttributeImpl(attributeId, projectId, owner, name);
                break;

            case FILE:
                newAttribute = new VersionedFileAttributeImpl(attributeId, projectId, owner, name);
                break;

            case FOLDER:
                newAttribute = new VersionedFolderAttributeImpl(attributeId, projectId, owner, name);
                break;

            case URL:
                newAttribute = new VersionedURLAttributeImpl(attributeId, projectId, owner, name);
                break;

            case DATE:
                newAttribute = new VersionedDateAttributeImpl(attributeId, projectId, owner, name);
                break;

            default: {
                String msg = StringHelper.concat("Illegal Type \"", type.toString(), "\"");
                throw new IllegalArgumentException(msg);
            }
        }

        // put replaces any deleted attribute stored under the same key; the new attribute is not
        // entered in parentIdMap because it has no parent.
        nameMap.put(newAttribute.getName(), newAttribute);

        // The owner is told through notifyAttributeCreated here rather than through a CREATED
        // event from fireEvent.
        owner.notifyAttributeCreated(newAttribute);
        return newAttribute;
    }

    /**
     * Result order follows HashMap iteration and is therefore unspecified; callers needing a
     * stable order use generateVersionedAttributesTransferables.
     */
    @Override
    public List<AbstractVersionedAttribute> getVersionedAttributeList() {
        LinkedList<AbstractVersionedAttribute> returnList = new LinkedList<AbstractVersionedAttribute>();
        for (AbstractVersionedAttribute attr : nameMap.values()) {
            if ((attr.isInherited()) && (!attr.isInheritable())) {
                continue;
            }
            if (attr.isDeleted()) {
                continue;
            }
            returnList.add(attr);
        }
        return returnList;
    }

    /**
     * Unlike createAttribute the name is not trimmed before lookup. Inherited attributes are not
     * marked deleted, yet all are detached from the manager and from parentIdMap; only attributes
     * still new are dropped from nameMap and lose their element, the rest stay as deleted entries
     * until setVersion or refreshInheritedAttributes.
     */
    @Override
    public void removeVersionedAttribute(final String name)
            throws IllegalArgumentException {

        AbstractVersionedAttribute attributeToRemove = nameMap.get(name);

        if (attributeToRemove == null) {
            String msg = StringHelper.concat("There is no attribute with name = \"", name, "\"");
            throw new IllegalArgumentException(msg);
        }

        if (!attributeToRemove.isInherited()) {
            attributeToRemove.setDeleted();
        }

        getParentChildManager().remove(attributeToRemove);
        // parentIdMap is keyed by the parent's id, so the child is removed through its own parent
        // id.
        parentIdMap.remove(attributeToRemove.getParentId());

        if (attributeToRemove.isNew()) {
            nameMap.remove(name);
            owner.getOwnerElement().removeVersionedAttribute(attributeToRemove.getCheckedElement());
        }
    }

    @Override
    public VersionedAttribute getVersionedAttribute(final String name) {
        AbstractVersionedAttribute attr = nameMap.get(name);
        if (attr != null) {
            if ((attr.isInherited()) && (!attr.isInheritable())) {
                return null;
            }
            if (attr.isDeleted()) {
                return null;
            }
        }
        return attr;
    }

    /**
     * Rebuilds both maps from the transferables. Each transferable reuses an existing object,
     * first by id from the manager, then by name from the previous map, else a new one is created
     * with a CREATED event. Entries of the previous map not matched afterwards are dropped with
     * DELETED if they have no parent, or reset to their parent's value with UPDATE.
     */
    @Override
    public void setVersion(List<VersionedAttributeTransferable> versionedAttributes) {
        // The copy is needed because both maps are cleared; every entry still left in it after the
        // loop was not matched by any transferable.
        HashMap<String, AbstractVersionedAttribute> nameMapCopy = new HashMap<String, AbstractVersionedAttribute>(nameMap);

        nameMap.clear();
        parentIdMap.clear();

        for (VersionedAttributeTransferable transferable : versionedAttributes) {
            Long parentId = transferable.getParentId();
            if (parentId != null) {
                //skip transferables whose parent is not known to the manager
                AbstractVersionedAttribute parent = getParentChildManager().getVersionedAttribute(parentId);
                if (parent == null) {
                    continue;
                }
            }

            // An object matched by id may carry a different name than the transferable, which is
            // handled through oldName below.
            AbstractVersionedAttribute abstractVersionedAttribute = getParentChildManager().getVersionedAttribute(transferable.getId());
            if (abstractVersionedAttribute == null) {

                abstractVersionedAttribute = nameMapCopy.get(transferable.getName());
                if (abstractVersionedAttribute == null) {
                    abstractVersionedAttribute = createInstance(null, transferable, false);
                }
            }

            // Captured before setVersion because the transferable may rename the attribute: if "A"
            // arrives as "B", nameMap gains "B" and "A" leaves the copy, so it is not treated as
            // deleted.
            String oldName = abstractVersionedAttribute.getName();

            abstractVersionedAttribute.setVersion(transferable);
            nameMap.put(transferable.getName(), abstractVersionedAttribute);
            if (parentId != null) {
                parentIdMap.put(parentId, abstractVersionedAttribute);
            }

            nameMapCopy.remove(oldName);

            // Every accepted attribute is registered with the manager, including reused ones.
            getParentChildManager().addAttribute(abstractVersionedAttribute);
        }

        for (AbstractVersionedAttribute possiblyDeleted : nameMapCopy.values()) {
            // Attributes with a parent are kept by falling back to the inherited value rather than
            // being deleted.
            AbstractVersionedAttribute parent = possiblyDeleted.getParent();
            if (parent == null) {
                nameMap.remove(possiblyDeleted.getName());
                getParentChildManager().remove(possiblyDeleted);
                owner.fireEvent(EventFactory.createEvent(possiblyDeleted, CommonEvent.DELETED));

            } else {
                possiblyDeleted.resetToParent();
                nameMap.put(possiblyDeleted.getName(), possiblyDeleted);
                Long parentId = possiblyDeleted.getParentId();
                parentIdMap.put(parentId, possiblyDeleted);
                owner.fireEvent(EventFactory.createEvent(possiblyDeleted, CommonEvent.UPDATE));
            }
        }
    }

    /**
     * Elements are handled first together with their matching transferable, which may be null;
     * transferables with no element follow. With duplicate ids among transferables the last one
     * wins.
     */
    private void initializeHelper(List<VersionedAttributeElement> elements, List<VersionedAttributeTransferable> transferables) {
        Map<Long, VersionedAttributeTransferable> transferableIdMap = new HashMap<Long, VersionedAttributeTransferable>();

        for (VersionedAttributeTransferable t: transferables) {
            transferableIdMap.put(t.getId(), t);
        }

        for (VersionedAttributeElement e: elements) {
            VersionedAttributeTransferable t = transferableIdMap.remove(e.getId());
            initializeAttribute(e, t);
        }

        for (VersionedAttributeTransferable t: transferableIdMap.values()) {
            initializeAttribute(null, t);
        }
    }

    /**
     * A transferable without an element is skipped when its name is already present, so an
     * element-backed attribute wins over a lone transferable of the same name. The parent id comes
     * from the transferable when one exists, else from the element.
     */
    private void initializeAttribute(final VersionedAttributeElement element, final VersionedAttributeTransferable transferable) {
        if ((element == null) && (transferable == null)) {
            throw new BugException("Both element and transferable are null!!!");
        }

        if ((element == null) && (nameMap.containsKey(transferable.getName()))) {
            return;
        }

        AbstractVersionedAttribute newAttribute = createInstance(element, transferable, true);

        nameMap.put(newAttribute.getName(), newAttribute);
        Long parentId = (transferable == null) ? element.getParentId() : transferable.getParentId();
        if (parentId != null) {
            parentIdMap.put(parentId, newAttribute);
        }
    }

    /**
     * The type comes from the element when present, otherwise from the transferable's type value
     * via AttributeType.getType. CREATED is fired only when isInitialization is false, which in
     * this class happens from setVersion.
     */
    private AbstractVersionedAttribute createInstance(VersionedAttributeElement element, VersionedAttributeTransferable transferable, boolean isInitialization) {
        if (element != null) {
            // The owner is set on the element before any attribute constructor receives it.
            element.setOwner(owner);
        }
        AttributeType type;
        if (element == null) {
            type = AttributeType.getType(transferable.getType());
        } else {
            type = element.getType();
        }

        AbstractVersionedAttribute created;
        long projectId = owner.getProjectId();

        switch (type) {
            case STRING:
                created = new VersionedStringAttributeImpl(projectId, owner, transferable, element);
                break;

            case BOOLEAN:
                created = new VersionedBooleanAttributeImpl(projectId, owner, transferable, element);
                break;

            case INTEGER:
                created = new VersionedIntegerAttributeImpl(projectId, owner, transferable, element);
                break;

            case REAL:
                created = new VersionedRealAttributeImpl(projectId, owner, transferable, element);
                break;

            case FILE:
                created = new VersionedFileAttributeImpl(projectId, owner, transferable, element);
                break;

            case FOLDER:
                created = new VersionedFolderAttributeImpl(projectId, owner, transferable, element);
                break;

            case URL:
                created = new VersionedURLAttributeImpl(projectId, owner, transferable, element);
                break;

            case DATE:
                created = new VersionedDateAttributeImpl(projectId, owner, transferable, element);
                break;

            default: {
                String msg = StringHelper.concat("Illegal Type \"", type.toString(), "\"");
                throw new IllegalArgumentException(msg);
            }
        }
        if (!isInitialization) {
            owner.fireEvent(EventFactory.createEvent(created, CommonEvent.CREATED));
        }
        return created;
    }

    /**
     * Unknown names and type mismatches are ignored silently. Otherwise the entry is moved from
     * oldName to newName, replacing whatever was stored under newName, and the rename is passed on
     * to the owner.
     */
    @Override
    public void notifyRenameVersionedAttribute(final AttributeType type, final String oldName, final String newName) {
        AbstractVersionedAttribute attr = nameMap.get(oldName);
        if (attr == null) {
            return;
        }
        if (attr.getType() != type) {
            return;
        }

        attr = nameMap.remove(oldName);
        nameMap.put(newName, attr);
        owner.notifyRenameVersionedAttribute(attr.getType(), oldName, newName);
    }

    @Override
    public boolean hasAttributeWithName(final String name) {
        // Counts deleted and hidden entries too, unlike getVersionedAttribute.
        return nameMap.containsKey(name);
    }

    /**
     * The type comes from the parent. The new attribute replaces any entry of the same name, is
     * indexed under the parent's element id, and a CREATED event is fired.
     */
    @Override
    public AbstractVersionedAttribute createInheritedAttribute(VersionedAttribute parent) {
        if (parent == null) {
            throw new IllegalArgumentException("parent is null");
        }

        AbstractVersionedAttribute newAttribute;

        switch (parent.getType()) {

            case STRING:
                newAttribute = new VersionedStringAttributeImpl(parent, owner);
                break;

            case BOOLEAN:
                newAttribute = new VersionedBooleanAttributeImpl(parent, owner);
                break;

            case INTEGER:
                newAttribute = new VersionedIntegerAttributeImpl(parent, owner);
                break;

            case REAL:
                newAttribute = new VersionedRealAttributeImpl(parent, owner);
                break;

            case FILE:
                newAttribute = new VersionedFileAttributeImpl(parent, owner);
                break;

            case FOLDER:
                newAttribute = new VersionedFolderAttributeImpl(parent, owner);
                break;

            case URL:
                newAttribute = new VersionedURLAttributeImpl(parent, owner);
                break;

            case DATE:
                newAttribute = new VersionedDateAttributeImpl(parent, owner);
                break;

            default: {
                String msg = StringHelper.concat("Illegal Type \"", parent.getType().toString(), "\"");
                throw new IllegalArgumentException(msg);
            }
        }

        nameMap.put(newAttribute.getName(), newAttribute);
        parentIdMap.put(parent.getElementId(), newAttribute);
        owner.fireEvent(EventFactory.createEvent(newAttribute, CommonEvent.CREATED));
        return newAttribute;
    }

    /**
     * Finds the local child of parent. If none is indexed under parent's id, the parent's own
     * ancestors are walked; a child indexed under an ancestor id is re-keyed to parent, e.g. child
     * indexed under A while B inherits from A: notifying with B misses B, hits A, and the child is
     * re-parented to B. parent must then be an AbstractVersionedAttribute.
     */
    @Override
    public void notifyValueChanged(VersionedAttribute parent, Object oldValue) {
        AbstractVersionedAttribute child = parentIdMap.get(parent.getElementId());
        if (child == null) {
            AbstractVersionedAttribute parentsParent = ((AbstractVersionedAttribute) parent).getParent();
            while ((parentsParent != null) && (child == null)) {
                child = parentIdMap.remove(parentsParent.getElementId());
                if (child != null) {
                    child.updateParentId(parentsParent.getElementId(), parent.getElementId());
                    getParentChildManager().replaceParentId(child, parentsParent.getElementId());
                    parentIdMap.put(parent.getElementId(), child);
                }
                parentsParent = parentsParent.getParent();
            }
        }

        if (child != null) {
            // The change is passed on only when the child still holds the old parent value, i.e.
            // it had not been given its own value.
            if (NullSafeHelper.areEqual(oldValue, child.getValue())) {
                child.parentValueChanged(parent);
            }
        }
    }

    @Override
    public boolean containsAttribute(VersionedAttribute attribute) {
        // Linear equals search over all entries, including deleted and hidden ones.
        return nameMap.values().contains(attribute);
    }

    /**
     * Only the child and parentIdMap are updated; the manager is not told, unlike the re-parenting
     * in notifyValueChanged.
     */
    @Override
    public void replaceParentId(long oldId, long newId) {
        AbstractVersionedAttribute child = parentIdMap.remove(oldId);
        if (child != null) {
            child.updateParentId(oldId, newId);
            parentIdMap.put(newId, child);
        }
    }

    @Override
    public boolean areVersionedAttributesContentEqual() {
        for (AbstractVersionedAttribute attr: nameMap.values()) {
            if (!attr.isContentCurrent()) {
                return false;
            }
        }
        return true;
    }

    /**
     * Names of current inherited attributes are collected, then each parent attribute is created
     * locally or re-parented and its name struck from the list. Names left over have no parent any
     * more and are removed. With a null provider every inherited attribute is removed.
     */
    @Override
    public void refreshInheritedAttributes(final VersionedAttributeProvider parentProvider) {
        List<String> inheritedNameList = new LinkedList<String>();
        for (Map.Entry<String, AbstractVersionedAttribute> attrEntry : nameMap.entrySet()) {
            String name = attrEntry.getKey();

            AbstractVersionedAttribute attr = attrEntry.getValue();
            if (attr.isInherited()) {
                inheritedNameList.add(name);
            }
        }

        if (parentProvider != null) {

            List<? extends VersionedAttribute> parentsAttributes = parentProvider.getVersionedAttributes();

            for (VersionedAttribute parentAttribute : parentsAttributes) {
                // Follows the chain through the manager until reaching an attribute that is not
                // inherited or is overwritten, so the local attribute points at the one that
                // actually holds the value.
                while (parentAttribute.isInherited() && (!parentAttribute.isOverwritten())) {
                    Long parentId = ((AbstractVersionedAttribute) parentAttribute).getParentId();
                    parentAttribute = getParentChildManager().getVersionedAttribute(parentId);
                }

                String parentAttributeName = parentAttribute.getName();
                AbstractVersionedAttribute inheritedAttribute = nameMap.get(parentAttributeName);

                if (inheritedAttribute == null) {
                    createInheritedAttribute(parentAttribute);
                } else {
                    Long oldParentId = inheritedAttribute.getParentId();
                    Long newParentId = parentAttribute.getElementId();

                    //old parent no longer exists: drop the stale attribute and inherit it anew
                    if (oldParentId > 0) {
                        AbstractVersionedAttribute parent = getParentChildManager().getVersionedAttribute(oldParentId);
                        if (parent == null) {
                            getParentChildManager().remove(inheritedAttribute);
                            nameMap.remove(parentAttributeName);
                            parentIdMap.remove(oldParentId);

                            VersionedAttributeElement element = inheritedAttribute.getElement();
                            if (element != null) {
                                owner.getOwnerElement().removeVersionedAttribute(element);
                            }
                            // After the stale entry is fully removed, a fresh inherited attribute
                            // is created, which fires CREATED.
                            createInheritedAttribute(parentAttribute);
                        } else if (!NullSafeHelper.areEqual(newParentId, oldParentId)) {
                            inheritedAttribute.updateParentId(oldParentId, newParentId);
                            getParentChildManager().replaceParentId(inheritedAttribute, oldParentId);
                            parentIdMap.remove(oldParentId);
                            parentIdMap.put(newParentId, inheritedAttribute);
                        }
                    } else if (!NullSafeHelper.areEqual(newParentId, oldParentId)) {
                            inheritedAttribute.updateParentId(oldParentId, newParentId);
                            getParentChildManager().replaceParentId(inheritedAttribute, oldParentId);
                            parentIdMap.remove(oldParentId);
                            parentIdMap.put(newParentId, inheritedAttribute);
                    }
                }
                // Striking the name keeps the attribute from being removed below; List.remove
                // drops the first matching occurrence.
                inheritedNameList.remove(parentAttributeName);
            }
        }

        for (String name : inheritedNameList) {
            AbstractVersionedAttribute toRemove = nameMap.get(name);
            // A live inherited attribute is detached from the manager and parentIdMap but stays in
            // nameMap; an already deleted one is also dropped from nameMap. Both fire DELETED.
            if (!toRemove.isDeleted()) {
                getParentChildManager().remove(toRemove);
                parentIdMap.remove(toRemove.getParentId());

                owner.fireEvent(EventFactory.createEvent(toRemove, CommonEvent.DELETED));
            } else {
                nameMap.remove(name);
                parentIdMap.remove(toRemove.getParentId());
                owner.fireEvent(EventFactory.createEvent(toRemove, CommonEvent.DELETED));
            }
        }
    }
}
