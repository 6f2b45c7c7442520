package com.obbebex.ite.model.common.api.blobstream;

import java.io.File;
import java.io.IOException;

/**
 * The SimpleFile interface is the main model-object for working
 * with binary data from the server.
 * <p/>
 * The file is represented by a SimpleFileVersion object, which can hold numbers
 * of version.
 */
public interface SimpleFile {

    /**
     * Commit the changes for this SimpleFile to the server.
     */
    public void commit();

    /**
     * Returns the id of this SimpleFile object.
     *
     * @return A long value.
     */
    public long getId();

    /**
     * Sets the description for this SimpleFile object.
     * <p/>
     * A description is steady associated with the label of the file, opposite to
     * the Filename.
     *
     * @param description The description to set.
     */
    public void setDescription(final String description);

    /**
     * Returns the description of this SimpleFile object.
     * <p/>
     * A description is steady associated with the label of the file, opposite to
     * the Filename.
     *
     * @return A String value.
     */
    public String getDescription();

    /**
     * Sets the filename of this SimpleFile object.
     * <p/>
     * The Filename is an association name for retrieving the file from the
     * server. But the Filename is not steady associated with the label of the
     * file, opposite to the Description.
     * The Filename only depends on the File and is changed each time a new File
     * is set.
     *
     * @param filename The filename to set.
     */
    public void setFilename(final String filename);

    /**
     * Returns the filename of this SimpleFile object.
     * <p/>
     * The Filename is an association name for retrieving the file from the
     * server. But the Filename is not steady associated with the label of the
     * file, opposite to the Description.
     * The Filename only depends on the File and is changed each time a new File
     * is set.
     *
     * @return A String value.
     */
    public String getFilename();

    /**
     * Returns the size of the file in bytes.
     *
     * @return A long value.
     */
    public long getFilesize();

    /**
     * Returns the readable size for this file.
     * It converts the size from the file into the provided unit.
     * <p/>
     * You can set 'null' as value for the unit. In this case, the unit is
     * resolved automatically and the short-name of the used unit appended to
     * the result value.
     *
     * @param unit The target unit to use.
     * @return A String value.
     * @see com.obbebex.ite.model.common.api.blobstream.DataSizeMeasuringUnit#getReadableSize(DataSizeMeasuringUnit,
     *      long)
     */
    public String getFilesize(final DataSizeMeasuringUnit unit);

    /**
     * Returns the creation date of this SimpleFile object.
     *
     * @return A long value.
     */
    public long getCreationDate();

    /**
     * Returns the creation user of this SimpleFile object.
     * <p/>
     * The syntax for this user value depends on the used backend.
     *
     * @return A String value.
     */
    public String getCreationUser();

    /**
     * Returns the modification date of this SimpleFile object.
     *
     * @return A long value.
     */
    public long getModificationDate();

    /**
     * Returns the modification user of this SimpleFile object.
     * <p/>
     * The syntax for this user value depends on the used backend.
     *
     * @return A String value.
     */
    public String getModificationUser();

    /**
     * Sets the File for the <code>SimpleFile</code>.
     * <p/>
     * If you do not want to load a File from server, but directly want to
     * attach one, this is the correct method for you.
     *
     * @param file The File to set.
     */
    public void setFile(final File file);

    /**
     * Returns the file of this SimpleFile object.
     * If the file is already available, it is returned directly,
     * otherwise it is loaded.
     * <p/>
     * <b>You should never delete that File after usage!</b>
     *
     * @param file an optional hint to the fileloader where the data should stored
     * @return A File object.
     * @throws java.io.IOException An exception is thrown if the file is not loadable.
     */
    public File getFile(final File file) throws IOException;

    /**
     * Returns the content of this SimpleFile object as bytes.
     * If the content is already available, it is returned directly,
     * otherwise it is loaded.
     *
     * @return A byte[] object.
     * @throws java.io.IOException An exception is thrown if the file is not loadable.
     */
    public byte[] getFile() throws IOException;

    /**
     * Returns true, if the file is modified local and not yet
     * committed to the server.
     *
     * @return true if there are any modifications.
     */
    public boolean hasUncommittedChanges();

}
