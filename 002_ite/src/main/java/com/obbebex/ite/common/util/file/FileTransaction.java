package com.obbebex.ite.common.util.file;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;

/**
 * This interface allows transactional file processing. Transactional file processing eliminates the possibility of partially
 * data file writes due to errors.
 *
 */
public interface FileTransaction
{
    /**
     * Return the file that this transaction is operating on.
     *
     * @return The file that this transaction is operating on.
     */
    public File getFile();


    /**
     * Begin a transaction for the file. Client code should have exclusive access to the file to be written during the
     * transaction. If the file being modified already exists, then it should remain unchanged until {@link #commit} or
     * {@link #rollback} is called.
     *
     * @return A single open output stream to write to the file.
     *
     * @throws java.io.IOException If a file transaction is already open.
     */
    public OutputStream open() throws IOException;


    /**
     * End the transaction by commiting the changes to the file. If the file being modified already exists, then write
     * access to the file should be temporarily revoked until the transaction is either commited or rolled back.
     *
     * @throws java.io.IOException If a transaction is not open.
     */
    public void commit() throws IOException;


    /**
     * End the transaction by rolling back any changes to the file. If the file being modified already exists, then it
     * should remain unchanged.
     *
     * @throws IOException If a transaction is not open.
     */
    public void rollback() throws IOException;


    /**
     * Return if this file transaction is open or not.
     *
     * @return <tt>true</tt> if a file transaction is open; <tt>false</tt> otherwise.
     */
    public boolean isOpen();
}
