package com.obbebex.ite.model.common.api.blobstream;

import com.obbebex.ite.common.server.api.BlobTransferable;

import java.io.File;
import java.io.Serializable;

/**
 * The container class for all version information.
 */
public interface SimpleFileElement extends Serializable {

    /**
     * Returns the <code>File</code> associated with this <code>SimpleFileElement</code>
     *
     * @return A File object.
     */
    public File getData();

    /**
     * Returns the id of this <code>SimpleFileElement</code>
     *
     * @return A long value.
     */
    public long getId();

    /**
     * Returns the description associated with this <code>SimpleFileElement</code>
     *
     * @return A String value.
     */
    public String getDescription();

    /**
     * Returns the name of this <code>SimpleFileElement</code>
     *
     * @return A String value.
     */
    public String getName();

    /**
     * Sets a new id for this <code>SimpleFileElement</code>
     *
     * @param id The id to set.
     */
    public void setId(final long id);

    /**
     * Sets the <code>File</code> associated with this <code>SimpleFileElement</code>
     *
     * @param data The File to set.
     */
    public void setData(final File data);

    /**
     * Returns true if this <code>SimpleFileElement</code> is flagged for deletion
     *
     * @return A boolean value.
     */
    public boolean isFlaggedForRemove();

    /**
     * Sets the flagged for remove <code>boolean</code>
     *
     * @param flaggedForRemove The flaggedForRemove to set.
     */
    public void setFlaggedForRemove(final boolean flaggedForRemove);

    /**
     * Returns the size of this <code>SimpleFileElement</code>
     *
     * @return A long value.
     */
    public long getSize();

    /**
     * Sets the description of this <code>SimpleFileElement</code>
     *
     * @param description The description to set.
     */
    public void setDescription(final String description);

    /**
     * Sets the name for this <code>SimpleFileElement</code>
     *
     * @param name The name to set.
     */
    public void setName(final String name);

    /**
     * Sets the size for this <code>SimpleFileElement</code>
     *
     * @param size The size to set.
     */
    public void setSize(final long size);

    /**
     * Assigns the given <code>BlobTransferable</code> (server file) to this <code>SimpleFileElement</code>
     *
     * @param in The BlobTransferable to assign.
     */
    public void assign(final BlobTransferable in);

    /**
     * Assigns the given parameters to this <code>SimpleFileElement</code>.
     *
     * @param id          The id to assign.
     * @param size        The size to assign.
     * @param name        The name to assign.
     * @param description The description to assign.
     */
    public void assign(final long id, final long size, final String name, final String description);

    /**
     * Sets a callback for synchronisation service. If this object got information about a
     * local change, it will notify the callback to perform an update.
     *
     * @param updateCallback The <code>SimpleFileProviderCallback</code> for update task execution.
     */
    public void setProviderCallback(final SimpleFileProviderCallback updateCallback);

}
