package com.obbebex.ite.common.util.file;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * This class implements a strategy of writing into a temporary file and, on commit, renaming the file to be modified
 * to a recovery file, then renaming the temporary file to the original file name. If this fails, the recovery file is
 * renamed back to the original file name. Temporary and recovery files are removed at the end of the commit, unless
 * renaming the recovery file back fails.
 * <p/>
 *
 */
public class TempFileTransaction implements FileTransaction
{
    /**
     * Target of the transaction; the original file, which stays unchanged until commit.
     */
    private final File file;

    /**
     * Sibling of the target in the same directory, so the final renameTo stays on one file system.
     */
    private final File tempFile;

    /**
     * Set only after the temp stream is created, so a failed open leaves the transaction closed.
     */
    private boolean open;

    private FileOutputStream stream;

    /**
     * {@inheritDoc}
     */
    public File getFile()
    {
        return file;
    }

    /**
     * {@inheritDoc}
     */
    public boolean isOpen()
    {
        return open;
    }

    /**
     * Create a new transaction.
     *
     * @param file The file to make the transaction handler for.
     *
     * @throws NullPointerException If <tt>file</tt> is null.
     */
    public TempFileTransaction(File file)
    {
        if (file == null)
        {
            throw new NullPointerException();
        }

        this.file = file;
        // Example: "data.xml" writes through ".data.xml.tmp".
        this.tempFile = getTempFile(file);
        this.open = false;
        this.stream = null;
    }

    /**
     * Determine the name of a temporary file during a file transaction - filename: .name.tmp
     *
     * @param file a file
     *
     * @return The temporary file used during transactions for <tt>file</tt>.
     */
    protected static File getTempFile(File file)
    {
        StringBuilder newName = new StringBuilder();
        newName.append(file.getName());
        newName.append(".tmp");
        // Names that already start with a dot get no second one; ".cfg" becomes ".cfg.tmp".
        if (newName.charAt(0) != '.')
        {
            newName.insert(0, '.');
        }
        return new File(file.getParentFile(), newName.toString());
    }

    /**
     * Determine the name of a recovery file during a file transaction - filename: .name.rec
     *
     * @param file a file
     *
     * @return The recovery file used during transactions for <tt>file</tt>.
     */
    protected static File getRecoverFile(File file)
    {
        StringBuilder newName = new StringBuilder();
        newName.append(file.getName());
        newName.append(".rec");

        // put a dot before the file name
        if (newName.charAt(0) != '.')
        {
            newName.insert(0, '.');
        }
        return new File(file.getParentFile(), newName.toString());
    }

    /**
     * Create the parent directory of the given file if it does not exist.
     *
     * @param file a file
     */
    protected static void checkDirectories(File file)
    {
        // Resolves to an absolute path first, so a bare name such as "a.txt" still has a parent
        // directory.
        File directory = file.getAbsoluteFile().getParentFile();
        if (!directory.isDirectory())
        {
            directory.mkdirs();
        }
    }

    /**
     * Rename source file to target file. Fails if source does not exist or target already exists.
     *
     * @param source source
     * @param target target
     *
     * @throws IOException on any error
     */
    private static void rename(File source, File target) throws IOException
    {
        if (!source.exists())
        {
            throw new IOException("File does not exist: " + source);
        }
        // File.renameTo onto an existing target behaves differently per platform, so an existing
        // target is always refused here.
        if (target.exists())
        {
            throw new IOException("File does exist: " + target);
        }

        // rename
        boolean success = source.renameTo(target);
        if (!success)
        {
            throw new IOException("Rename failed: " + source + " -> " + target);
        }
    }

    /**
     * Deletes a file.
     *
     * @param file any file
     *
     * @throws IOException if the file could not be deleted
     */
    private static void delete(File file) throws IOException
    {
        boolean success = file.delete();
        if (!success)
        {
            throw new IOException("Delete failed: " + file);
        }
    }

    /**
     * {@inheritDoc}
     */
    public OutputStream open() throws IOException
    {
        // check file transaction is not yet open
        if (open)
        {
            String msg = "Can not open file transaction, because there is already another transaction open.";
            throw new IOException(msg);
        }

        // check path
        checkDirectories(tempFile);

        // open transaction for given file
        stream = new FileOutputStream(tempFile);
        open = true;

        return stream;
    }

    /**
     * {@inheritDoc}
     */
    public void commit() throws IOException
    {
        if (!open)
        {
            throw new IllegalStateException();
        }

        // Computed before the try block because the catch and finally blocks both need it.
        File recoverFile = getRecoverFile(file);
        boolean committed = false;
        try
        {
            // Flush and close the temp file stream.
            try
            {
                stream.flush();
            }
            finally
            {
                // The stream must be closed before renaming; some platforms refuse to rename open
                // files.
                stream.close();
            }
            stream = null;

            // rename the original file to the recovery file
            if (file.exists())
            {
                // A stale recovery file from an earlier run would make rename() refuse, so it is
                // removed first.
                if (recoverFile.exists())
                {
                    delete(recoverFile);
                }

                rename(file, recoverFile);
            }

            // move the new file to the destination file
            rename(tempFile, file);
            committed = true;
        }
        catch (IOException e)
        {
            // something went wrong, rename existing file to original state
            if (recoverFile.exists())
            {
                try
                {
                    rename(recoverFile, file);
                }
                catch (IOException ignore)
                {
                    // If restoring fails, the first exception is only printed and the restore
                    // failure is thrown instead.
                    e.printStackTrace();
                    throw ignore;
                }
            }

            // rethrow exception
            throw e;
        }
        finally
        {
            // ensure clean state once more, though only real error-free scenario works indeed
            if (tempFile.exists() && !recoverFile.exists())
            {
                // could not rename it, maybe aborted due to error - but we want to avoid any garbage
                delete(tempFile);
            }
            // After a successful commit this removes the old content; after a restored failure it
            // no longer exists.
            if (committed && recoverFile.exists())
            {
                // remove the recovery copy of the original file
                delete(recoverFile);
            }
            // Reset even on failure, so open() can be called again.
            open = false;
        }
    }

    /**
     * {@inheritDoc}
     */
    public void rollback() throws IOException
    {
        // check file transaction is open
        if (!open)
        {
            String msg = "Can not roll back file transaction, because no file transaction is open.";
            throw new IOException(msg);
        }

        // simply close the stream without saving the file out
        stream.close();
        open = false;
        if (tempFile.exists())
        {
            delete(tempFile);
        }
    }

}
