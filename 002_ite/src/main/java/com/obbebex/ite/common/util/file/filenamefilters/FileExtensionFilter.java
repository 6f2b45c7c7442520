package com.obbebex.ite.common.util.file.filenamefilters;

import java.io.File;
import java.io.FilenameFilter;

/**
 * A filename filter extracts only files with a single given extension.
 *
 */
public class FileExtensionFilter implements FilenameFilter
{

    private String extension;

    /**
     * Filter for single given extension
     *
     * @param aExtension extension without leading dot
     */
    public FileExtensionFilter(String aExtension)
    {
        super();
        if (aExtension == null)
        {
            throw new IllegalArgumentException("The argument 'extension' is null.");
        }
        // Stored lower-case with a leading dot; "txt" becomes ".txt".
        extension = "." + aExtension.toLowerCase();
    }

    public boolean accept(File dir, String aName)
    {
        // The directory argument is not used; only the name suffix decides, e.g. "a.txt" matches
        // ".txt".
        return aName.toLowerCase().endsWith(extension);
    }

}
