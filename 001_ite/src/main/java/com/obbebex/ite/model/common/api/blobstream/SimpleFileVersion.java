package com.obbebex.ite.model.common.api.blobstream;

import java.io.File;
import java.io.IOException;

/**
 * This interface provides access methods for a version of a SimpleFile
 * object.
 * <p/>
 * It is similar to the SimpleFile, but provides read access only.
 */
public interface SimpleFileVersion {

    /**
     * Returns the id of this SimpleFileVersion object.
     *
     * @return A long value.
     */
    public long getId();

    /**
     * Returns the description of this SimpleFileVersion object.
     * <p/>
     * A description is steady associated with the label of the file, opposite to
     * the Filename.
     *
     * @return A String value.
     */
    public String getDescription();

    /**
     * Returns the filename of this SimpleFileVersion object.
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
     * Returns the creation date of this SimpleFileVersion object.
     *
     * @return A long value.
     */
    public long getCreationDate();

    /**
     * Returns the creation user of this SimpleFileVersion object.
     * <p/>
     * The syntax for this user value depends on the used backend.
     *
     * @return A String value.
     */
    public String getCreationUser();

    /**
     * Returns the modification date of this SimpleFileVersion object.
     *
     * @return A long value.
     */
    public long getModificationDate();

    /**
     * Returns the modification user of this SimpleFileVersion object.
     * <p/>
     * The syntax for this user value depends on the used backend.
     *
     * @return A String value.
     */
    public String getModificationUser();

    /**
     * Returns the file of this SimpleFileVersion object.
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

}
