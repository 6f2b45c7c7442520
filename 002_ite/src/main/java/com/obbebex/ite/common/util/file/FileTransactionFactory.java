package com.obbebex.ite.common.util.file;

import java.io.File;

/**
 * Create file transactions.
 *
 */
public interface FileTransactionFactory
{
    /**
     * Create transaction.
     *
     * @param file file to run transaction for
     *
     * @return a transaction object
     */
    public FileTransaction createTransaction(File file);
}
