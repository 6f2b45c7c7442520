package com.obbebex.ite.model.common.api.versioning;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

/**
 * Base of locally editable model elements. Serialized by hand with a class-version prefix. The
 * persistence link is transient and must be injected again after reading.
 */
public class ModelElement implements Serializable {
    private static final long serialVersionUID = 2L;
    /**
     * Written first by writeObject. Raise it and add a readObject case whenever the field layout
     * changes.
     */
    private static final int classVersion = 3;

    /**
     * E.g. Person:1 or Person:222. The binding between those are the VersionMetaData.
     */
    private long id;

    /**
     * Add the new information about the create and delete case.
     * See {@link VersionMetaData}
     */
    private String modificationComment;
    private long modificationDate;
    private String modificationUser;

    /**
     * Internal version number the local copy started from; 0 means newly created with no server
     * version behind it.
     */
    private int basedOnVersionNumber;

    /**
     * Not persistable from this object.
     */
    private transient ModelPersistence persistence;

    public ModelElement(final ModelPersistence modelPersistence) {
        if (modelPersistence == null) {
            throw new NullPointerException();
        }
        this.persistence = modelPersistence;
    }

    /**
     * Each case reads the layout of that class version and fills newer fields with defaults.
     * Version 1 gets an empty comment and user and the current time. The read order must match
     * writeObject.
     */
    private void readObject(ObjectInputStream ois) throws IOException, ClassNotFoundException {
        final int classVersion = ois.readInt();
        switch (classVersion) {
            case 1: {
                id = ois.readLong();
                modificationComment = "";
                modificationDate = System.currentTimeMillis();
                modificationUser = "";
                basedOnVersionNumber = 0;
                break;
            }
            case 2: {
                id = ois.readLong();
                modificationComment = (String) ois.readObject();
                modificationDate = ois.readLong();
                modificationUser = (String) ois.readObject();
                basedOnVersionNumber = 0;
                break;
            }
            case 3: {
                id = ois.readLong();
                modificationComment = (String) ois.readObject();
                modificationDate = ois.readLong();
                modificationUser = (String) ois.readObject();
                basedOnVersionNumber = ois.readInt();
                break;
            }
        }
    }

    /**
     * Always writes the newest layout, version 3, in the order readObject case 3 expects.
     */
    private void writeObject(ObjectOutputStream oos) throws IOException, ClassNotFoundException {
        oos.writeInt(classVersion);
        oos.writeLong(id);
        oos.writeObject(modificationComment);
        oos.writeLong(modificationDate);
        oos.writeObject(modificationUser);
        oos.writeInt(basedOnVersionNumber);
    }
    /**
     * @return the id
     */
    public long getId() {
        return id;
    }

    /**
     * @param id
     *            the id to set. Call it only if you **really** know what you are doing! No old data
     *            will be deleted from persistence.
     */
    public void setId(long id) {
        this.id = id;
    }

    /**
     * Notify that some changes happen in this object. All references should be updated.
     */
    protected void notifyUpdate() {
        // Throws NullPointerException after deserialization until injectModelPersistence has been
        // called.
        getModelPersistence().notifyChange(this);
    }

    /**
     * Set to transient object :( after each deserialization.
     * 
     * @return
     */
    protected ModelPersistence getModelPersistence() {
        return persistence;
    }

    /**
     * Only to create versions easily! Disconnect server from this element.
     * 
     * @param persistence
     */
    public void injectModelPersistence(final ModelPersistence persistence) {
        if (persistence == null) {
            throw new NullPointerException("Null persistence not allowed.");
        }
        this.persistence = persistence;
    }

    /**
     * Only to save the local items. The transferable element itself will be not stored in database.
     * @return the modificationComment
     */
    public String getModificationComment() {
        return modificationComment;
    }

    /**
     * Only to save the local items. The transferable element itself will be not stored in database.
     * @param modificationComment the modificationComment to set
     */
    public void setModificationComment(String modificationComment) {
        this.modificationComment = modificationComment;
    }

    /**
     * Only to save the local items. The transferable element itself will be not stored in database.
     * @return the modificationDate
     */
    public long getModificationDate() {
        return modificationDate;
    }

    /**
     * Only to save the local items. The transferable element itself will be not stored in database.
     * @param modificationDate the modificationDate to set
     */
    public void setModificationDate(long modificationDate) {
        this.modificationDate = modificationDate;
    }

    /**
     * Only to save the local items. The transferable element itself will be not stored in database.
     * @return the modificationUser
     */
    public String getModificationUser() {
        return modificationUser;
    }

    /**
     * Only to save the local items. The transferable element itself will be not stored in database.
     * @param modificationUser the modificationUser to set
     */
    public void setModificationUser(String modificationUser) {
        this.modificationUser = modificationUser;
    }

    public int getBasedOnVersionNumber() {
        return basedOnVersionNumber;
    }

    public void setBasedOnVersionNumber(int basedOnVersionNumber) {
        this.basedOnVersionNumber = basedOnVersionNumber;
    }
}
