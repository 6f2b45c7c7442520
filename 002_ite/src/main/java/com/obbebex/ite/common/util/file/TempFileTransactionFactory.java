/*
 * Creates a fresh TempFileTransaction on each call, so no transaction state is shared between
 * files.
 */
package com.obbebex.ite.common.util.file;

import java.io.File;

/**
 * Creates a TempFileTransaction.
 *
 */
public class TempFileTransactionFactory implements FileTransactionFactory
{

    /**
     * {@inheritDoc}
     */
    public FileTransaction createTransaction(File file)
    {
        return new TempFileTransaction(file);
    }
}
