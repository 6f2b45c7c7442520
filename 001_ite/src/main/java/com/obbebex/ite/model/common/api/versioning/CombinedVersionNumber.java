package com.obbebex.ite.model.common.api.versioning;

/**
 * Used to describe to versions/build numbers into one. E.g. build domain + transferable.
 *
 */
public interface CombinedVersionNumber {

    /**
     * @return the young part of build number
     */
    int getFirstMajorNumber();
    /**
     * @return the young part of build number
     */
    int getFirstMinorNumber();
    /**
     * @return the build number
     */
    int getSecondMajorNumber();

    /**
     * @return the modification number
     */
    int getSecondMinorNumber();
    /**
     * Return string representation like Debian packages are using: <first minor-major>+<Second minor-major>
     * @return
     */
    String getString();
    /**
     * The two numbers that getString joins: the first part goes before the plus sign, the second
     * after it.
     */
    VersionNumber getFirstVersionNumber();
    VersionNumber getSecondVersionNumber();
}
