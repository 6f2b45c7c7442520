package com.obbebex.ite.model.common.api.attributes;

import com.obbebex.ite.model.user.api.User;
import com.obbebex.ite.query.api.annotation.CriterionProperty;

import java.util.Date;
import java.util.Set;

/**
 * Interface to implement an attribute of the IntelligentTestEnvironment workspace model.
 * The possible attributes are:
 * <ul>
 * <li>BooleanAttribute</li>
 * <li>DateAttribute</li>
 * <li>FileAttribute</li>
 * <li>FolderAttribute</li>
 * <li>IntegerAttribute</li>
 * <li>RealAttribute</li>
 * <li>StringAttribute</li>
 * <li>URLAttribute</li>
 * </ul>
 */
public interface Attribute extends Comparable<Attribute> {
    
    /**
     * The available change types a listener could have his events created.
     */
    enum AttributeChangeType {
        /**
         * The object was created.
         */
        CREATED,
        /**
         * The object was deleted
         */
        DELETED,
        /**
         * The value was changed.
         */
        VALUE_CHANGED,
        /**
         * The name was changed.
         */
        NAME_CHANGED
    }
    
    /**
     * Getter for the name of the attribute.
     *
     * @return returns the name of the attribute.
     */
    @CriterionProperty()
    public String getName();
    
    /**
     * Getter for the attribute type.
     *
     * @return the attribute type.
     */
    @CriterionProperty()
    public AttributeType getType();
    
    /**
     * This method returns the java runtime object of the attribute value.
     *
     * @return returns the value of the attribute as a JAVA type.
     */
    public abstract Object getValue();
    
    /**
     * This method sets the value of the attribute.
     *
     * @param value the value on which the attribute will set to.
     */
    public abstract void setValue(Object value);
    
    /**
     * This method returns all flags of an attribute as a
     * set.
     *
     * @return a set of flags which are actually set.
     */
    public Set<AttributeFlag> getFlags();
    
    /**
     * This method tests if an attribute flags is set.
     *
     * @param flag the flag which shall be tested.
     * @return if the flag is set.
     */
    public boolean getFlag(AttributeFlag flag);
    
    /**
     * This method sets an attribute flag.
     *
     * @param flag the new flag to add.
     */
    public void setFlag(AttributeFlag flag);
    
    /**
     * This method adds a bunch of flags to an attribute.
     *
     * @param flags a set of flags which should be added.
     */
    public void addFlags(Set<AttributeFlag> flags);
    
    /**
     * This method removes a set of flags from an attribute.
     *
     * @param flags a set of flags which should be removed
     */
    public void removeFlags(Set<AttributeFlag> flags);
    
    /**
     * This method creates a attribute clone, but it does not clone any attributeset
     * or descriptor linkage but it does clone the flags.
     * @return the created clone.
     */
    public Attribute clone();
    
    /**
     * Returns the description of an attribute.
     *
     * @return the description of an attribute.
     */
    @CriterionProperty()
    public String getDescription();
    
    /**
     * Sets a new description of an attribute.
     *
     * @param description the new description of an attribute.
     */
    public void setDescription(String description);
    
    /**
     * Sets a new name of an attribute.
     *
     * @param name the new name of an attribute
     */
    public void setName(String name);
    
    /**
     * This method returns the exact time where this attribute was set for the last time.
     *
     * @return the exact time of the last change of this attribute.
     */
    public Date getModificationDate();
    
    /**
     * This method returns the date where this attribute was created.
     *
     * @return the creation date of this attribute.
     */
    public Date getCreationDate();
    
    /**
     * This method returns the user who made the last change.
     *
     * @return a user who made the last change of this object.
     */
    public User getModificationUser();
    
    /**
     * This method returnes the user who created this object.
     *
     * @return the user who created this object.
     */
    public User getCreationUser();
    
    
}
