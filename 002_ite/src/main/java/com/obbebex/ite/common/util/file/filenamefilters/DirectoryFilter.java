/*
 * Accepts directories whose names match one of the registered names, ignoring case; with no names
 * registered every directory passes, and files never do.
 */
package com.obbebex.ite.common.util.file.filenamefilters;

import java.io.File;
import java.io.FileFilter;
import java.util.HashSet;
import java.util.Set;

/**
 * Accepts only given directories.
 *
 */
public class DirectoryFilter implements FileFilter
{
    private Set<String> directoryNames = new HashSet<>();

    public void addNameFilter(String afilter)
    {
        // Names are stored lowercased so that accept matches regardless of case; a null name
        // throws here.
        directoryNames.add(afilter.toLowerCase());
    }

    public boolean accept(File pathName)
    {
        if (pathName == null || !pathName.isDirectory())
        {
            return false;
        }

        if (directoryNames.isEmpty())
        {
            return true;
        }

        if (directoryNames.contains(pathName.getName()
                                            .toLowerCase()))
        {
            return true;
        }

        return false;
    }

}
