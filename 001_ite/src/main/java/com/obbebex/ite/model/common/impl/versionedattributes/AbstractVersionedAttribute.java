/*
 * Models an editable versioned attribute whose state comes from one of three sources: a local
 * VersionedAttributeElement, a loaded transferable, or a parent attribute reached by parentId
 * through the project's ParentChildManager. Getters first delegate to a resolvable parent when the
 * attribute is inherited, then read the element, then the transferable. Mutators go through
 * getCheckedElement, which creates the element lazily, and then report to the owner through
 * checkIfCurrent and sometimes property events. Each constructor registers the attribute with the
 * manager so that parents and children can find each other by id. setVersion and updateParentId
 * keep those registrations in step when ids change.
 */
package com.obbebex.ite.model.common.impl.versionedattributes;

import com.obbebex.event.util.EventFactory;
import com.obbebex.ite.attribute.server.api.VersionedAttributeTransferable;
import com.obbebex.ite.attribute.server.trans.VersionedAttributeTransferableImpl;
import com.obbebex.ite.common.util.NullSafeHelper;
import com.obbebex.ite.common.util.StringHelper;
import com.obbebex.ite.model.common.api.attributes.AttributeFlag;
import com.obbebex.ite.model.common.api.attributes.AttributeType;
import com.obbebex.ite.model.common.api.versionedattributes.VersionedAttribute;
import com.obbebex.ite.model.common.api.versionedattributes.VersionedAttributeModelProvider;
import com.obbebex.ite.model.event.util.CommonEvent;

import java.util.Collections;
import java.util.Set;

public abstract class AbstractVersionedAttribute implements VersionedAttribute {
    /**
     * A non-null value alone makes isInherited true; it holds the parent's element id, which is
     * resolved through the manager.
     */
    private Long parentId = null;
    /**
    * can be set once.
    */
    protected final long projectId;

    /**
     * Receives rename, value-change and currency notifications and events, and supplies new ids
     * for lazily created elements.
     */
    private final VersionedAttributeModelProvider owner;

    /**
     * only elements not saved or elements related to model elements can have this set!
     */
    protected VersionedAttributeElement element;

    /**
     * not null if a transferable was used to setup the element.
     */
    protected VersionedAttributeTransferable transferable;
    /**
     * Cached after the first lookup by project id, so every later call reuses the same manager
     * instance.
     */
    private ParentChildManager parentChildManager = null;

    /**
     * Generates a new attribute.
     * 
     * @param projectId the project for which this element is created
     */
    public AbstractVersionedAttribute(final long internalElementId, final long projectId,
        final VersionedAttributeModelProvider owner, final String name, final AttributeType type) {
        // A new attribute gets a local element with the given id and no parentId, so it is not
        // inherited and is registered under that element id.
        super();
        this.projectId = projectId;
        this.owner = owner;
        this.element = new VersionedAttributeElement(internalElementId, owner, name, type);
        ParentChildManager parentChildManager = getParentChildManager();
        parentChildManager.addAttribute(this);
    }

    /**
     * Construct from transferable.
     */
    public AbstractVersionedAttribute(final long projectId, final VersionedAttributeModelProvider owner,
        final VersionedAttributeTransferable transferable, final VersionedAttributeElement element) {
        // When element is null the transferable must be non-null, because the parentId is read
        // from it.
        this.projectId = projectId;
        this.owner = owner;
        this.element = element;
        this.transferable = transferable;
        if (element == null) {
            this.parentId = transferable.getParentId();
        } else {
            this.parentId = element.getParentId();
        }
        ParentChildManager parentChildManager = getParentChildManager();
        parentChildManager.addAttribute(this);
    }

    /**
     * Construct from parent.
     */
    public AbstractVersionedAttribute(final VersionedAttribute parent,
        final VersionedAttributeModelProvider owner) {
        // With neither element nor transferable, getId returns null, so the manager records this
        // attribute only as a child of the parent's element id. Reads then fall through to the
        // parent until getCheckedElement creates a local element.
        super();
        this.projectId = parent.getProjectId();
        this.owner = owner;
        this.parentId = parent.getElementId();
        ParentChildManager parentChildManager = getParentChildManager();
        parentChildManager.addAttribute(this);
    }

    /**
     * Drops the local state so that the attribute falls back to its parent.
     */
    public void resetToParent() {
        // With both sources cleared, getters fall back to the parent, and re-registering can only
        // add the attribute to its parent's child set, since getId is now null.
        this.element = null;
        this.transferable = null;
        getParentChildManager().addAttribute(this);
    }

    @Override
    public void setFlags(final Set<AttributeFlag> flags) {
        // Inherited attributes reject edits to flags, name, description and deletion; setValue has
        // no such guard.
        if (isInherited()) {
            throw new UnsupportedOperationException("Operation not supported for inherited attributes!");
        }
        // Comparing with the current flags first avoids creating a local element and notifying the
        // owner when nothing changes.
        if (NullSafeHelper.areEqual(getFlags(), flags)) {
            return;
        }
        getCheckedElement().setFlags(flags);
        owner.checkIfCurrent();
    }

    @Override
    public Set<AttributeFlag> getFlags() {
        // An inherited attribute whose parent is not registered falls through to its own element
        // or transferable instead of failing.
        if (isInherited()) {
            final AbstractVersionedAttribute parent = getParent();
            if (parent != null) {
                return parent.getFlags();
            }
        }
        Set<AttributeFlag> flags = null;
        if (this.element == null) {
            flags = AttributeFlag.parseFlags(transferable.getFlags());
        } else {
            flags = this.element.getFlags();
        }

        // The view is read-only, so changes must go through addFlag, removeFlag or setFlags.
        return Collections.unmodifiableSet(flags);
    }

    @Override
    public String getName() {
        if (isInherited()) {
            final AbstractVersionedAttribute parent = getParent();
            if (parent != null) {
                return parent.getName();
            }
        }
        if (this.element == null) {
            return transferable.getName();
        }
        return this.element.getName();
    }

    @Override
    public void setName(final String name) {
        if (isInherited()) {
            throw new UnsupportedOperationException("Operation not supported for inherited attributes!");
        }
        // The equality check must come before the duplicate-name check, or renaming to the current
        // name would be rejected because the owner already has that name.
        if (NullSafeHelper.areEqual(name, getName())) {
            return;
        }
        if (this.owner.hasVersionedAttributeNamed(name)) {
            final String msg =
                StringHelper.concat("The current ", this.owner.getElementClassName(),
                    " already has a versioned attribute named \"", name, "\"");
            throw new IllegalArgumentException(msg);
        }
        // The old name is captured before the element changes, so the owner can be told both the
        // old and the new name together with the type.
        final String oldName = getName();
        getCheckedElement().setName(name);
        this.owner.notifyRenameVersionedAttribute(getType(), oldName, name);
        // Two property events are fired: one for the attribute and one for its owner.
        this.owner.fireEvent(EventFactory.createEvent(this, CommonEvent.PROPERTY));
        this.owner.fireEvent(EventFactory.createEvent(this.owner, CommonEvent.PROPERTY));
        owner.checkIfCurrent();
    }

    @Override
    public AttributeType getType() {
        if (isInherited()) {
            final AbstractVersionedAttribute parent = getParent();
            if (parent != null) {
                return parent.getType();
            }
        }
        if (this.element == null) {
            // The transferable stores the type in an internal form, which is converted here.
            return AttributeType.getType(transferable.getType());
        }
        return this.element.getType();
    }

    @Override
    public void addFlag(final AttributeFlag flag) {
        if (isInherited()) {
            throw new UnsupportedOperationException("Operation not supported for inherited attributes!");
        }
        // Null and flags already present are ignored, so no element is created for a no-op.
        if (flag == null || hasFlag(flag)) {
            return;
        }
        getCheckedElement().addFlag(flag);
        owner.checkIfCurrent();
    }

    @Override
    public boolean hasFlag(final AttributeFlag flag) {
        if (isInherited()) {
            // An inherited attribute with an unresolvable parent reports no flags, whereas
            // getFlags would fall back to its local state.
            if (getParent() == null) {
                return false;
            }
            return getParent().hasFlag(flag);
        }
        return getFlags().contains(flag);
    }

    @Override
    public void removeFlag(final AttributeFlag flag) {
        if (isInherited()) {
            throw new UnsupportedOperationException("Operation not supported for inherited attributes!");
        }
        if (!hasFlag(flag)) {
            return;
        }
        getCheckedElement().removeFlag(flag);
        owner.checkIfCurrent();
    }

    @Override
    public void setDescription(final String description) {
        if (isInherited()) {
            throw new UnsupportedOperationException("Operation not supported for inherited attributes!");
        }
        // Compared with the effective description, which may be the parent's.
        if (NullSafeHelper.areEqual(description, getDescription())) {
            return;
        }
        getCheckedElement().setDescription(description);

        owner.checkIfCurrent();
    }

    @Override
    public String getDescription() {
        if (isInherited()) {
            final AbstractVersionedAttribute parent = getParent();
            if (parent != null) {
                return parent.getDescription();
            }
        }
        if (this.element == null) {
            return transferable.getDescription();
        }
        return this.element.getDescription();
    }

    @Override
    public long getProjectId() {
        return this.projectId;
    }

    /**
     * @return attribute currently represented in its current state by transferable
     */
    protected VersionedAttributeTransferable generateTransferable() {
        // The id is -1 when no id is known yet, and versionId is 0 when the attribute was not
        // loaded from a transferable.
        long id = (getId() != null ? getElementId() : -1);
        long versionId = this.transferable == null ? 0 : this.transferable.getVersionId();
        long elementId = this.owner.getElementId();
        // elementVersionId is 0 while the owner has no version.
        long elementVersionId = this.owner.getVersionId() == null ? 0 : this.owner.getVersionId().longValue();
        String name = getName();
        String description = getDescription();
        AttributeType type = getType();
        // Flags come from the element, else the transferable's raw long, else getFlags, which with
        // neither source resolves through the parent.
        long flags =
            (this.element == null ? (this.transferable == null ? AttributeFlag.toExternalForm(getFlags())
                : this.transferable.getFlags()) : AttributeFlag.toExternalForm(this.element.getFlags()));
        boolean deleted = isDeleted();
        // The value written is the effective one, so an inherited, non-overwritten attribute
        // serializes its parent's value.
        String value = type.toString(getValue());
        AbstractVersionedAttribute parent = getParent();
        // The parentId comes from the resolved parent, so it is null when the parent is not
        // registered, even if this.parentId is set.
        Long parentId = parent == null ? null : Long.valueOf(parent.getElementId());
        VersionedAttributeTransferable transferable =
            new VersionedAttributeTransferableImpl(id, versionId, elementId, elementVersionId, name,
                description, type.getInternalForm(), flags, value, this.projectId, deleted,
            parentId);
        return transferable;
    }

    protected AbstractVersionedAttribute getParent() {
        return getParentChildManager().getVersionedAttribute(parentId);
    }

    /**
     * Lazily looks up the manager of this attribute's project.
     */
    private ParentChildManager getParentChildManager() {
        if (parentChildManager == null) {
            parentChildManager = ParentChildManagerMap.getManager(getProjectId());
        }
        return parentChildManager;
    }

    protected Long getParentId() {
        return this.parentId;
    }

    protected VersionedAttributeElement getCheckedElement() {
        // Creates the editable element on first write: a copy from the transferable if one is
        // loaded, otherwise a fresh element with a new id that is based on the parent. The fresh
        // element is registered so its new id enters idMap.
        if (element == null) {
            if (transferable == null) {
                AbstractVersionedAttribute parent =
                    getParentChildManager().getVersionedAttribute(parentId);
                element = new VersionedAttributeElement(owner.generateNewId(), parent, this.owner);
                getParentChildManager().addAttribute(this);
            } else {
                element = new VersionedAttributeElement(this.owner, transferable);
            }
        }
        return element;
    }

    protected VersionedAttributeElement getElement() {
        return element;
    }

    public void setDeleted() {
        if (isInherited()) {
            throw new UnsupportedOperationException("Operation not supported for inherited attributes!");
        }
        getCheckedElement().setDeleted();
        owner.checkIfCurrent();
    }

    @Override
    public boolean isDeleted() {
        if (isInherited()) {
            final AbstractVersionedAttribute parent = getParent();
            // An inherited attribute whose parent cannot be resolved counts as deleted.
            if (parent == null) {
                return true;
            }
            return parent.isDeleted();
        }
        // A local element carries the deleted state, else the loaded transferable.
        if (this.element == null) {
            return this.transferable != null && this.transferable.isDeleted();
        }
        return this.element.isDeleted();
    }

    @Override
    public Object getValue() {
        if (isInherited()) {
            final AbstractVersionedAttribute parent = getParent();
            // Example: the parent value is 5 and the local element holds 7 with OVERWRITTEN set,
            // so isOverwritten is true and 7 is returned; if the local value were 5, the parent's
            // value would be returned.
            if (parent != null && !isOverwritten()) {
                return parent.getValue();
            }
        }
        return getLocalValue();
    }

    /**
     * Switches this attribute to another version.
     */
    protected void setVersion(final VersionedAttributeTransferable transferable) {
        // The old id must be read before the state is replaced, because afterwards getId reports
        // the transferable's id.
        final Long oldElementId = getId();
        this.element = null;
        this.transferable = transferable;
        // An attribute without an id was only a child entry before, so it is now registered under
        // the transferable's id.
        if (oldElementId == null) {
            /*
             * no own id was registered yet
             */
            getParentChildManager().addAttribute(this);
        } else if (oldElementId < 0) {
            // A negative old id is rekeyed in the manager. For example, -3 becomes 42, and each
            // child of -3 receives updateParentId(-3, 42). Non-negative ids are left as they are.
            long newElementId = transferable.getId();
            getParentChildManager().replaceId(oldElementId, newElementId);
        }
        this.owner.fireEvent(EventFactory.createEvent(this, CommonEvent.PROPERTY));
        this.owner.fireEvent(EventFactory.createEvent(this.owner, CommonEvent.PROPERTY));

    }

    @Override
    public void setValue(final Object value) {
        // A write that equals the effective value creates no element and fires no events.
        if (NullSafeHelper.areEqual(getValue(), value)) {
            return;
        }
        final Object oldValue = getValue();
        // The element stores values as strings, produced by the attribute type.
        getCheckedElement().setValue(getType().toString(value));
        // With a resolvable parent, OVERWRITTEN records whether the value differs from the
        // parent's. Writing the parent's value again clears it, so getValue follows the parent
        // once more.
        if (getParent() != null) {
            if (NullSafeHelper.areEqual(value, getParent().getValue())) {
                getCheckedElement().removeFlag(AttributeFlag.OVERWRITTEN);
            } else {
                getCheckedElement().addFlag(AttributeFlag.OVERWRITTEN);
            }
        }
        // The value from before the write is passed so the owner can compare the old and new
        // values.
        this.owner.notifyValueChanged(this, oldValue);
        this.owner.fireEvent(EventFactory.createEvent(this, CommonEvent.PROPERTY));
        this.owner.fireEvent(EventFactory.createEvent(this.owner, CommonEvent.PROPERTY));
        owner.checkIfCurrent();
    }

    /**
     * Notify about parent's value change.
     */
    protected void parentValueChanged(final VersionedAttribute parent) {
        // Without a local element nothing is copied, because getValue already reads through to the
        // parent.
        if (this.element != null) {
            /*
             * a local element exists, so it takes over the parent's value.
             */
            final Object oldValue = getValue();
            this.element.setValue(getType().toString(parent.getValue()));
            this.element.setParentId(parent.getElementId());
            this.owner.notifyValueChanged(this, oldValue);
        }
        /*
         * in all cases we update the parentId
         */
        this.parentId = parent.getElementId();
    }

    @Override
    public long getElementId() {
        // Priority is transferable, then element, then parentId, so an attribute with neither
        // source reports its parent's id. getId checks the element first instead.
        if (this.transferable == null) {
            if (this.element == null) {
                return getParentId();
            }
            return this.element.getId();
        }
        return this.transferable.getId();
    }

    @Override
    public boolean isInherited() {
        if (this.parentId != null) {
            return true;
        }
        return false;
    }

    @Override
    public boolean isOverwritten() {
        if (getParent() == null) {
            return false;
        }
        // The parent's value is turned into its string form to match how the local value is
        // stored.
        final Object parentsValue = getParent().getValue();
        final String parentsValueAsString = getType().toString(parentsValue);
        if (this.element != null) {
            // Both the flag and a real difference are needed. For example, with the flag set, a
            // local value of 5 and a parent value of 5, the result is false.
            if (this.element.getFlags().contains(AttributeFlag.OVERWRITTEN)
                && !NullSafeHelper.areEqual(this.element.getValue(), parentsValueAsString)) {
                return true;
            }
            return false;
        } else if (transferable != null) {
            if (AttributeFlag.parseFlags(this.transferable.getFlags())
                .contains(AttributeFlag.OVERWRITTEN)
                && !NullSafeHelper.areEqual(this.transferable.getValue(), parentsValueAsString)) {
                return true;
            }
            return false;
        }
        return false;
    }

    protected String getTransferableValue() {
        if (transferable != null) {
            return this.transferable.getValue();
        }
        return null;
    }

    protected boolean isNew() {
        // A local element without a transferable means the state was created here and never loaded
        // from a version.
        if (this.element != null && this.transferable == null) {
            return true;
        }
        return false;
    }

    /**
     * @return the value of this versioned attribute for this object and ignoring its inheritance.
     */
    protected Object getLocalValue() {
        String value = null;
        if (this.element != null) {
            value = this.element.getValue();
        } else if (transferable == null) {
            // With no local source, the parent's local value is used, and that lookup recurses up
            // the chain.
            return getParent().getLocalValue();
        } else {
            value = this.transferable.getValue();
        }
        // Converts the stored string into the attribute type's value.
        return getType().convertToAttributeType(value);
    }

    /**
     * Attributes that return null here are not entered into the manager's idMap.
     */
    protected Long getId() {
        if (element != null) {
            return element.getId();
        }
        if (transferable != null) {
            return transferable.getId();
        }
        return null;
    }

    protected boolean isInheritable() {
        return hasFlag(AttributeFlag.INHERITABLE);
    }

    /**
     * Called from ParentChildManager#replaceId if a parent got a new id.
     */
    protected void updateParentId(final long oldParentId, final long newParentId) {
        // The element's parentId is updated too, so isContentCurrent and later saves see the new
        // parent.
        if (this.element != null) {
            this.element.setParentId(newParentId);
        }
        this.parentId = newParentId;
        this.owner.updateParentId(oldParentId, newParentId);
    }

    protected boolean isContentCurrent() {
        // Without a local element nothing has been edited, so the content counts as current.
        if (this.element == null) {
            return true;
        }
        if (this.element != null && this.transferable == null) {
            // An element with no transferable has no saved version to match, so it is not current.
            return false;
        }
        // Every persisted field is compared: flags in their external long form and the type after
        // conversion from its internal form.
        if (NullSafeHelper.areEqual(this.element.getDescription(), this.transferable.getDescription())
            && NullSafeHelper.areEqual(this.element.getName(), this.transferable.getName())
            && NullSafeHelper.areEqual(AttributeFlag.toExternalForm(this.element.getFlags()),
                this.transferable.getFlags())
            && NullSafeHelper.areEqual(this.element.getType(),
                AttributeType.getType(this.transferable.getType()))
            && NullSafeHelper.areEqual(this.element.getValue(), this.transferable.getValue())
            && NullSafeHelper.areEqual(this.element.getParentId(), this.transferable.getParentId())
            && this.element.isDeleted() == this.transferable.isDeleted()) {
            return true;
        }
        return false;
    }

}
