/*
 * Holds the common state of an attribute (name, type, description, value, flags and creation and
 * modification data) and saves each user-facing change through the manager's saveChanges. If that
 * step throws IllegalArgumentException, the previous value is put back and an
 * IllegalArgumentException with the same message is thrown. The methods ending in Initially,
 * updateValues and removeFlag change fields without saving; clone, inherit and cloneData build
 * copies with them. clone() hands off to the subclass clone(manager) and marks the copy as cloned,
 * and inherit adds INHERITED to the clone and drops INHERITABLE. compareTo orders by type ordinal
 * first and then by name.
 */
package com.obbebex.ite.model.common.impl.attributes;

import com.obbebex.ite.model.common.api.attributes.Attribute;
import com.obbebex.ite.model.common.api.attributes.AttributeFlag;
import com.obbebex.ite.model.common.api.attributes.AttributeType;
import com.obbebex.ite.model.user.api.User;

import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.Set;

/**
 * Base class for all attributes. Contains the general getters and setters.
 *
 */
public abstract class AbstractAttribute implements Attribute {

    protected final long projectId;
    /**
     * The type of this attribute.
     *
     * @see AttributeType
     */
    protected final AttributeType fType;

    /**
     * The manager of the attribute needed to clone the attribute.
     */
    protected final AttributeManager manager;

    protected static final String ELEMENT_CLASS = "Attribute";

    /**
     * Comes from manager.generateLocalId() for new attributes, or is passed in by the second
     * constructor; nothing else here assigns it.
     */
    private long id;

    /**
     * The name of this attribute.
     */
    private String fName;

    /**
     * The collection of flags used for this attribute.
     *
     * @see AttributeFlag
     */
    private Set<AttributeFlag> fFlags;

    /**
     * The custom value of this attribute. The type of this variable differs depending on
     * the <code>fType</code> of this attribute.
     *
     * @see AttributeType
     */
    protected Object fValue;

    protected String fDescription;


    private User creationUser;
    private Date creationDate;

    private User modificationUser;
    private Date modificationDate;

    private AttributeVendor vendor;

    /**
     * Set to true by clone() on the copy it returns; the copies that inherit() makes through
     * clone(manager) keep the default false.
     */
    private boolean isCloned;

    /**
     * Utility base constructor for all <code>Attribute</code> types.
     *
     * @param name
     *            The desired name of the attribute.
     * @param type
     *            The desired type of the attribute.
     */
    public AbstractAttribute(long projectId, String name, AttributeType type, AttributeManager  manager) {
        this.projectId = projectId;
        this.id = manager.generateLocalId();
        fName = name;
        fType = type;
        this.manager = manager;
        this.creationDate = null;
        this.creationUser = null;
        fFlags = new HashSet<AttributeFlag>();
    }

    /**
     * Takes an existing id and creation data instead of asking the manager for an id; the
     * modification user and date stay null.
     */
    public AbstractAttribute(long projectId, long id,  String name, AttributeType type, AttributeManager  manager,
                        Date creationDate, User creationUser) {
        this.projectId = projectId;
        this.id = id;
        fName = name;
        fType = type;
        this.manager = manager;
        this.creationDate = creationDate;
        this.creationUser = creationUser;
        fFlags = new HashSet<AttributeFlag>();
    }


    public long getId(){
        return this.id;
    }

    /**
     * fFlags can become null because updateValues stores whatever set it is given, so the set is
     * created lazily. The returned view is read-only, so callers change flags only through the
     * saving methods.
     */
    public Set<AttributeFlag> getFlags() {
        if (fFlags == null) {
            fFlags = new HashSet<AttributeFlag>();
        }
        return Collections.unmodifiableSet(fFlags);
    }

    /**
     * {@inheritDoc}
     */
    public String getName() {
        return fName;
    }

    /**
     * {@inheritDoc}
     */
    public void setName(String name) {
        // Order: assign, tell the manager, save, and only then tell the vendor. A failure in the
        // manager or save step restores the old name before the vendor has heard anything. The
        // vendor is told only when the old name is non-null and differs, so renaming "a" to "a" or
        // setting a first name sends no NAME_CHANGED.
        String old = fName;
        try {
            fName = name;
            manager.notifyNameChange(getVendor(), old, name);
            saveChanges();
            if (old != null && !old.equals(name)) {
                getVendor().notifyAttributeChange(AttributeChangeType.NAME_CHANGED, getType(), name, old, name);
            }
        } catch (IllegalArgumentException iae) {
            fName = old;
            throw new IllegalArgumentException(iae.getMessage());
        }
    }

    /**
     * {@inheritDoc}
     */
    public AttributeType getType() {
        return fType;
    }

    /**
     * {@inheritDoc}
     */
    public void setFlag(AttributeFlag flag) {
        if (fFlags == null) {
            fFlags = new HashSet<AttributeFlag>();
        }
        // add() changes fFlags in place, so a copy is taken first; the catch swaps that copy back
        // in to undo the add.
        Set<AttributeFlag> old = new HashSet<AttributeFlag>(fFlags);
        try {
            fFlags.add(flag);
            saveChanges();
        } catch (IllegalArgumentException iae) {
            fFlags = old;
            throw new IllegalArgumentException(iae.getMessage());
        }
    }

    /**
     * The single save point for setName, the flag setters and setDescription; subclasses can call
     * it after their own changes.
     */
    protected void saveChanges() {
        manager.saveChanges(this);
    }

    /**
     * {@inheritDoc}
     */
    public boolean getFlag(AttributeFlag flag) {
        if (fFlags == null) {
            return false;
        }
        return fFlags.contains(flag);
    }

    /**
     * {@inheritDoc}
     */
    public void addFlags(Set<AttributeFlag> flags) {
        if (fFlags == null) {
            fFlags = new HashSet<AttributeFlag>();
        }
        Set<AttributeFlag> old = new HashSet<AttributeFlag>(fFlags);
        try {
            fFlags.addAll(flags);
            saveChanges();
        } catch (IllegalArgumentException iae) {
            fFlags = old;
            throw new IllegalArgumentException(iae.getMessage());
        }
    }

    /**
     * {@inheritDoc}
     */
    public void removeFlags(Set<AttributeFlag> flags) {
        // With no flag set there is nothing to remove, so no save happens.
        if (fFlags != null) {
            Set<AttributeFlag> old = new HashSet<AttributeFlag>(fFlags);
            try {
                fFlags.removeAll(flags);
                saveChanges();
            } catch (IllegalArgumentException iae) {
                fFlags = old;
                throw new IllegalArgumentException(iae.getMessage());
            }
        }
    }

    public abstract AbstractAttribute clone(AttributeManager attributeProviderManager);

    /**
     * {@inheritDoc}
     */
    public AbstractAttribute clone() {
        // The copy is made with this attribute's own manager and flagged so that isCloned() can
        // tell copies apart.
        AbstractAttribute clone = clone(manager);
        clone.setCloned(true);
        return clone;
    }

    /**
     * {@inheritDoc}
     */
    public int compareTo(Attribute other) {
        // Same type sorts by name. Different types sort by ordinal difference: for example,
        // ordinals 1 and 3 give -2, so the first attribute sorts before the other.
        if (fType == other.getType()) {
            return fName.compareTo(other.getName());
        } else {
            return fType.ordinal() - other.getType().ordinal();
        }
    }

    public String toExternalForm() {
        return null;
    }

    /**
     * Adds without saving, for building clones and inherited copies.
     */
    protected void setFlagInitially(AttributeFlag flag) {
        if (fFlags == null) {
            fFlags = new HashSet<AttributeFlag>();
        }
        fFlags.add(flag);
    }

    /**
     * Changes the target's set directly without saving. The getFlag guard also covers a null flag
     * set, since getFlag returns false then.
     */
    protected void removeFlag(AbstractAttribute result, AttributeFlag flag) {
        if (flag != null && result.getFlag(flag)) {
            result.fFlags.remove(flag);
        }
    }

    /**
     * Clones with the given manager, marks the copy INHERITED and takes INHERITABLE off it. None
     * of these steps calls saveChanges.
     */
    protected Attribute inherit(AttributeManager attributeProviderManager) {
        Attribute result = this.clone(attributeProviderManager);
        AbstractAttribute abstractResult = (AbstractAttribute) result;
        abstractResult.setFlagInitially(AttributeFlag.INHERITED);
        removeFlag((AbstractAttribute) result, AttributeFlag.INHERITABLE);
        return result;
    }

    /**
     * INHERITABLE is removed a second time so that a caller passing INHERITABLE as the extra flag
     * still ends up without it.
     */
    protected Attribute inherit(AttributeManager attributeProviderManager, AttributeFlag flag) {
        Attribute result = inherit(attributeProviderManager);
        ((AbstractAttribute) result).setFlagInitially(flag);
        removeFlag((AbstractAttribute) result, AttributeFlag.INHERITABLE);
        return result;
    }

    public void setDescription(String description) {
        String old = fDescription;
        try {
            fDescription = description;
            saveChanges();
        } catch (IllegalArgumentException iae) {
            fDescription = old;
            throw new IllegalArgumentException(iae.getMessage());
        }
    }

    public String getDescription() {
        return fDescription;
    }

    /**
     * Bulk version of setFlagInitially; it does not save either.
     */
    protected void addFlagsInitially(Set<AttributeFlag> flags) {
        if (fFlags == null) {
            fFlags = new HashSet<AttributeFlag>();
        }
        fFlags.addAll(flags);
    }

    @Override
    public User getCreationUser() {
        return this.creationUser;
    }

    @Override
    public Date getCreationDate() {
        return this.creationDate;
    }

    @Override
    public User  getModificationUser() {
        return this.modificationUser;
    }

    @Override
    public Date getModificationDate() {
        return this.modificationDate;
    }

    /**
     * Copies the name, the description and the same value reference. The flags go into a new
     * HashSet, because getFlags returns a read-only view and the target needs its own set. All
     * creation and modification fields on the target are reset to null.
     */
    protected void cloneData(AbstractAttribute source, AbstractAttribute target) {
        target.updateValues(
                source.getName(),
                source.getDescription(),
                source.getValue(),
                new HashSet<AttributeFlag>(
                source.getFlags()),
                null,
                null,
                null,
                null);
    }

    /**
     * @return the projectId
     */
    protected long getProjectId() {
        return this.projectId;
    }

   /**
    * @return the vendor
    */
   protected AttributeVendor getVendor() {
       return vendor;
   }

   /**
    * @param vendor the vendor to set
    */
   protected void setVendor(AttributeVendor vendor) {
       this.vendor = vendor;
   }

   /**
    * Overwrites every field without saving or notifying. The flag set is stored as given rather
    * than copied, and null is allowed because the flag methods create the set lazily. The
    * parameter order is creationDate, creationUser, then modificationDate, modificationUser.
    */
   protected void updateValues(String name, String description, Object value, Set<AttributeFlag> flags,
           Date creationDate, User creationUser, Date modificationDate, User modificationUser)
   {
       // overwrite the data of this object with the given values
       this.fName = name;
       this.fDescription = description;
       this.fValue = value;
       this.fFlags = flags;
       this.creationDate = creationDate;
       this.creationUser = creationUser;
       this.modificationDate = modificationDate;
       this.modificationUser = modificationUser;
   }

   protected void setCloned(boolean value) {
       this.isCloned = value;
   }

   protected boolean isCloned() {
       return this.isCloned;
   }
}
