package com.obbebex.ite.common.util;

import java.io.File;
import java.util.LinkedList;
import java.util.List;

/**
 * Helps to work with file objects.
 * 
 */
public class DirectoryHelper
{
    private DirectoryHelper()
    {
        // Nothing to do.
    }

    /**
     * Deletes the given directory together with all of its content.
     */
    public static synchronized void clearDirectory(final File directory)
    {
        ParameterCheck.checkNull(directory, "directory");
        // listFiles returns null for a missing or unreadable directory, which makes this loop
        // throw a NullPointerException.
        for (final File file : directory.listFiles())
        {
            if (!file.isDirectory())
            {
                // Retries the delete every 20 ms until the file is gone, at most 50 times. An
                // interrupt stops retrying and moves on to the next file.
                for (int tries = 0; file.isFile() && tries < 50; tries++)
                {
                    file.delete();
                    try
                    {
                        // wait needs the class monitor, which the static synchronized method
                        // already holds.
                        DirectoryHelper.class.wait(20);
                    }
                    catch (final InterruptedException ex)
                    {
                        break;
                    }
                }
            }
            else
            {
                clearDirectory(file);
            }
        }
        // The directory can only go once it is empty, so this runs after its contents are cleared.
        for (int tries = 0; directory.isDirectory() && tries < 50; tries++)
        {
            directory.delete();
            try
            {
                DirectoryHelper.class.wait(20);
            }
            catch (final InterruptedException ex)
            {
                break;
            }
        }
    }

    /**
     * Helper method to retrieve all files and all directories contained within
     * a given base directory. The underlying file system does not sort or
     * guarantee order.
     * 
     * @param directory A non-null directory to traverse.
     * @return A list of files and directories contained within the given
     *         directory tree.
     */
    public static List<File> getAllSubFiles(final File directory)
    {
        final List<File> resultList = new LinkedList<File>();
        collectSubFiles(directory, resultList);
        return resultList;
    }

    private static void collectSubFiles(final File directory, final List<File> resultList)
    {
        // A directory is added before its contents (pre-order). An unreadable directory makes
        // listFiles return null and this loop throw.
        for (final File file : directory.listFiles())
        {
            resultList.add(file);
            if (file.isDirectory())
            {
                collectSubFiles(file, resultList);
            }
        }
    }
}
