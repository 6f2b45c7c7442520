package com.obbebex.ite.common.util.file;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.channels.FileChannel;
import java.security.CodeSource;

/**
 * Utility methods for file and directory handling.
 *
 */
public class FileSystemUtils
{
    /**
     * Only static helpers; no instances.
     */
    private FileSystemUtils()
    {
    }

    /**
     * Determine path of code base of given class.
     * <p/>
     * Details: A class object references the location the class was loaded from. This is a directory in case
     * of an unpacked application or a JAR file in case of a packaged application.
     *
     * @param probe clazz anly class will do
     *
     * @return reference to class base dir or jar file of this installation
     *
     * @throws AssertionError if neither dir nor jar could be found for given clazz
     */
    public static File getCodebasePath(Class<?> probe) throws AssertionError
    {
        // The code source and its location identify the directory or JAR the class was loaded
        // from.
        CodeSource codsrc = probe.getProtectionDomain().getCodeSource(); // may be null with policies
        if (codsrc == null)
        {
            throw new AssertionError("Illegal class to probe for code base: " + probe.getName());
        }
        URL codebase = codsrc.getLocation();
        // Example: "/opt/app/lib/x.jar" for a packaged class, "/opt/app/classes" for an unpacked
        // one.
        File cbFile; // is the base dir or the jar file when packaged
        try
        {
            cbFile = new File(codebase.toURI());
        }
        catch (URISyntaxException | IllegalArgumentException e)
        {
            cbFile = new File(codebase.getPath());
        }
        if (!cbFile.isFile() && !cbFile.isDirectory())
        {
            throw new AssertionError("Neither class file nor jar file for probe exists: " + probe.getName());
        }
        return cbFile;
    }

    /**
     * guess installation root directory
     *
     * @param probe any class of the installation
     *
     * @return installation root, null if method could not determine dir
     */
    public static File guessInstallationRoot(Class<?> probe)
    {
        File installationRoot = null;
        // Throws AssertionError instead of returning null when no code base exists.
        File codebase = getCodebasePath(probe);
        // now either codebase is a file directly, JAR or a normal directory
        if (codebase.isFile())
        {
            // JAR case: codebase is jarfile
            codebase = codebase.getParentFile(); // lib dir
        }
        // Example: "/opt/app/lib/x.jar" and "/opt/app/classes" both give "/opt/app" as the root.
        if (codebase.isDirectory())
        {
            // non-JAR case: codebase is class dir; or JAR's dir, see above
            installationRoot = codebase.getParentFile();
        }
        return installationRoot;
    }

    /**
     * copy file content to new file target file
     *
     * @param srcFile source file
     * @param dstFile destination file
     *
     * @throws IOException on any file problem
     */
    public static void copyFile(File srcFile, File dstFile) throws IOException
    {
        copyFile(srcFile, dstFile, new NoThrottleTransferHandler());
    }

    /**
     * copy file content to new file target file
     *
     * @param srcFile  source file
     * @param dstFile  destination file
     * @param transfer object to transfer contents and control i/o speed
     *
     * @throws IOException on any file problem
     */
    public static void copyFile(File srcFile, File dstFile, ContentTransferHandler transfer) throws IOException
    {
        // source must be be valid
        if (!srcFile.exists())
        {
            throw new IOException(srcFile.getPath() + ": (no such file)");
        }
        if (!srcFile.canRead())
        {
            throw new IOException(srcFile.getPath() + ": (read permission denied)");
        }

        // check destination file is valid
        if (!dstFile.exists())
        {
            // The destination is created before any data moves, so a missing directory or
            // permission fails early.
            if (!dstFile.createNewFile())
            {
                throw new IOException(dstFile.getPath() + ": (could not create file)");
            }
        }
        else
        {
            if (!dstFile.canWrite())
            {
                throw new IOException(dstFile.getPath() + ": (write permission denied)");
            }
        }

        // copy content
        transfer.transferData(srcFile, dstFile);

        // set same timestamp
        long timestamp = srcFile.lastModified();
        if (timestamp != 0L)
        {
            // the null timestamp means either "never modified" or problem accessing
            dstFile.setLastModified(timestamp);
        }
    }

    /**
     * copy directory content to new directory target directory
     *
     * @param sourceDir      source directory
     * @param destinationDir destination directory
     *
     * @throws IOException on any file problem
     */
    public static void copyDirectory(File sourceDir, File destinationDir) throws IOException
    {
        copyDirectory(sourceDir, destinationDir, new NoThrottleTransferHandler());
    }

    /**
     * copy directory content to new directory target directory
     *
     * @param sourceDir      source directory
     * @param destinationDir destination directory
     * @param transfer       object to transfer contents and control i/o speed
     *
     * @throws IOException on any file problem
     */
    public static void copyDirectory(File sourceDir, File destinationDir, ContentTransferHandler transfer) throws IOException
    {
        // source must be be valid
        if (!sourceDir.exists())
        {
            throw new IOException(sourceDir.getPath() + ": (no such directory)");
        }
        // Null both when the source is not a directory and on I/O error; both are reported as read
        // permission denied.
        File[] children = sourceDir.listFiles();
        if (children == null)
        {
            throw new IOException(sourceDir.getPath() + ": (read permission denied)");
        }

        // check destination is valid
        if (!destinationDir.exists())
        {
            // Creates missing parents as well; an existing destination is merged into, and files
            // of the same name are overwritten.
            if (!destinationDir.mkdirs())
            {
                throw new IOException(destinationDir.getPath() + ": (could not create directory)");
            }
        }
        else
        {
            if (!destinationDir.canWrite())
            {
                throw new IOException(destinationDir.getPath() + ": (write permission denied)");
            }
        }

        // copy content
        for (File sourceChild : children)
        {
            String name = sourceChild.getName();
            // The destination tree mirrors the source names one level at a time through the
            // recursion.
            File destinationChild = new File(destinationDir, name);
            if (sourceChild.isDirectory())
            {
                // potential recursive call for directories
                copyDirectory(sourceChild, destinationChild, transfer);
            }
            else
            {
                // copy content
                copyFile(sourceChild, destinationChild, transfer);
            }
        }
    }

    /**
     * move file to new target location/name
     *
     * @param fromFile source file
     * @param toFile   target file
     *
     * @throws IOException on any file problem
     */
    public static void moveFile(File fromFile, File toFile) throws IOException
    {
        if (fromFile.equals(toFile))
        {
            // no move needed
            return;
        }

        // ensure recipient directory must exist
        File toDir = toFile.getParentFile();
        // The result is not checked; a directory that cannot be created surfaces as a failed
        // rename and copy.
        if (toDir != null)
        {
            toDir.mkdirs();
        }

        // try simple rename file
        boolean ok = fromFile.renameTo(toFile);
        // The copy completes before the source is removed, so a failed copy throws and leaves the
        // source in place.
        if (!ok)
        {
            // may not work, e.g. Unix rename does not across mount points
            copyFile(fromFile, toFile);
            if (!delete(fromFile))
            {
                throw new IOException(fromFile.getPath() + ": (could not delete file)");
            }
        }
    }

    /**
     * move/rename a directory
     *
     * @param fromDir source directory
     * @param toDir   target directory
     *
     * @throws IOException on any file problem
     */
    public static void moveDirectory(File fromDir, File toDir) throws IOException
    {
        if (fromDir.equals(toDir))
        {
            // no move needed
            return;
        }

        // ensure recipient parent directory must exist
        File toParentDir = toDir.getParentFile();
        if (toParentDir != null)
        {
            toParentDir.mkdirs();
        }

        // try simple rename file
        boolean ok = fromDir.renameTo(toDir);
        if (!ok)
        {
            // may not work, e.g. Unix rename does not across mount points
            copyDirectory(fromDir, toDir);
            if (!delete(fromDir))
            {
                throw new IOException(fromDir.getPath() + ": (could not delete directory)");
            }
        }
    }

    /**
     * delete a file, a file or an directory. In case of a directory, this will be deleted recursively including its content.
     *
     * @param target file or directory
     *
     * @return false on error, e.g. problem deleting a file.
     */
    public static boolean delete(File target)
    {
        // Plain delete already handles files and empty directories; only non-empty directories
        // reach the recursion.
        boolean ok = target.delete();
        if (!ok && target.isDirectory())
        {
            // recursive delete attempt
            File[] childFiles = target.listFiles();
            if (childFiles != null)
            {
                for (File child : childFiles)
                {
                    // Child failures are not reported directly; they make the final delete of the
                    // parent fail and return false.
                    delete(child);
                }
            }
            // try again the parent
            ok = target.delete();
        }
        return ok;
    }

    /**
     * verify path is usable and is an existing directory of (optional) desired permissions
     *
     * @param path absolute path name
     * @param rw   flag to ask write permission, too.
     *
     * @throws IllegalArgumentException to indicate a problem
     */
    public static void checkDirectory(String path, boolean rw) throws IllegalArgumentException
    {
        File dir = new File(path);
        if (!dir.isAbsolute())
        {
            throw new IllegalArgumentException("Need absolute path: '" + path + "'");
        }
        // helpful output
        if (!dir.exists())
        {
            throw new IllegalArgumentException("Directory must exist: '" + dir + "'");
        }
        if (!dir.isDirectory())
        {
            throw new IllegalArgumentException("Not a directory: '" + dir + "'");
        }
        // check must have rights
        if (!dir.canRead() || dir.list() == null)
        {
            throw new IllegalArgumentException("Cannot access directory: '" + dir + "'");
        }
        // Read access is checked first, so a write-only failure also shows the same message.
        if (rw && !dir.canWrite())
        {
            throw new IllegalArgumentException("Cannot access directory: '" + dir + "'");
        }
    }


    /**
     * contract for file copy operation.
     *
     * @see FileSystemUtils#copyFile(File, File, ContentTransferHandler)
     *
     */
    public interface ContentTransferHandler
    {
        /**
         * transfer source file to destination file
         *
         * @param srcFile source file
         * @param dstFile destination file
         *
         * @throws FileNotFoundException if a file cannot be opened
         * @throws IOException on any i/o problem
         */
        void transferData(File srcFile, File dstFile) throws FileNotFoundException, IOException;
    }


    /**
     * file copy handler using file channel transfers without throttling.
     *
     */
    public static class NoThrottleTransferHandler implements ContentTransferHandler
    {

        /**
         * transfer source file to destination file
         *
         * @param srcFile source file
         * @param dstFile destination file
         *
         * @throws FileNotFoundException if a file cannot be opened
         * @throws IOException on any i/o problem
         */
        public void transferData(File srcFile, File dstFile) throws FileNotFoundException, IOException
        {
            FileInputStream fis = null;
            FileOutputStream fos = null;
            try
            {
                fis = new FileInputStream(srcFile);
                fos = new FileOutputStream(dstFile);
                FileChannel srcChannel = fis.getChannel();
                FileChannel dstChannel = fos.getChannel();
                long count = 0;
                long size = srcChannel.size();

                // 100 * 1024 * 1024 = 104,857,600 bytes; a 250 MiB file moves in chunks of 100,
                // 100 and 50 MiB.
                final int MAXSIZE = 100 * 1024 * 1024;    // initial transfer chunk size, halved on OutOfMemoryError
                while (count < size)
                {
                    int bufsize = MAXSIZE;
                    while (bufsize > 0)
                    {
                        try
                        {
                            // transferFrom may move fewer bytes than requested; count advances by
                            // the actual amount and the outer loop repeats.
                            count += dstChannel.transferFrom(srcChannel, count, Math.min(size - count, bufsize));
                            break;    // continue while loop outside bufsize loop
                        }
                        catch (OutOfMemoryError e)
                        {
                            // try again with smaller buffer size, this will stay in loop
                            bufsize /= 2;
                        }
                    }
                }
            }
            finally
            {
                if (fis != null)
                {
                    // Input is closed before output; both streams are closed even when the
                    // transfer throws.
                    fis.close();
                }
                if (fos != null)
                {
                    fos.close();
                }
            }
        }
    }

}
