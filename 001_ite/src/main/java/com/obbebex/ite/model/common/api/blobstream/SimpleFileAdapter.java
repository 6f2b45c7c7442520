package com.obbebex.ite.model.common.api.blobstream;

import com.obbebex.ite.common.server.api.BlobTransferable;

/**
 * This class is used for encapsulating some functions of the {@link SimpleFile} interface.
 * <p/>
 * It extends the <code>SimpleFile</code> with specific methods for working with binary data from the server.
 * The <code>SimpleFile</code> is the main interface.
 * <p/>
 * The file is represented by a {@link SimpleFileVersion} object, which can hold numbers
 * of version.
 */
public interface SimpleFileAdapter extends SimpleFile, SimpleFileVersion {

    /**
     * Returns true if the local and remote versions of this <code>SimpleFile</code>
     * are equal.
     *
     * @return A boolean value.
     */
    public boolean areContentsEqual();

    /**
     * delete() and assignSimpleFile(...) only flag or copy locally; this call is what stores the
     * result.
     */
    @Override
    public void commit();

    /**
     * Flags this <code>SimpleFile</code> for deletion.
     * <p/>
     * For that you have to commit the object.
     */
    public void delete();

    /**
     * Returns the <code>SimpleFileElement</code> associated with this <code>SimpleFile</code>.
     * <p/>
     * But the object forces a server (remote) check first and uses this object then or locally if the
     * check was not successful.
     *
     * @return A <code>SimpleFileElement</code> object.
     * @see #getElement()
     */
    public SimpleFileElement getCheckedElement();

    /**
     * Returns the <code>SimpleFileElement</code> associated with this <code>SimpleFile</code>.
     *
     * @return A <code>SimpleFileElement</code> object.
     * @see #getCheckedElement()
     */
    public SimpleFileElement getElement();

    /**
     * Returns true if this <code>SimpleFile</code> is only locally saved.
     * This means, that there has not yet been a server side version.
     *
     * @return A boolean value.
     */
    public boolean isOnlyLocal();

    /**
     * Returns true, if this <code>SimpleFile</code> is flagged for deletion.
     *
     * @return A boolean value.
     */
    public boolean isFlaggedForRemove();

    /**
     * Returns the same BlobTransferable type that SimpleFileElement#assign(BlobTransferable)
     * accepts.
     */
    public BlobTransferable getVersion();

    /**
     * Copies the data from the given SimpleFile into this SimpleFile.
     * <p/>
     * After that use {@link SimpleFile#commit()} to store the content.
     *
     * @param file The SimpleFile to copy from.
     * @see SimpleFile#commit()
     */
    public void assignSimpleFile(final SimpleFileAdapter file);

    /**
     * Returns a server reserved id for this <code>SimpleFile</code>.
     */
    public long reserveRemoteId();

    /**
     * Assigns a new id from the server.
     */
    public void assignId(final long newId);

    /**
     * autoCommit is also chosen when SimpleFileService creates, clones or gets a file. This setter
     * changes it afterwards.
     */
    public void setAutoCommit(final boolean autoCommit);
}
