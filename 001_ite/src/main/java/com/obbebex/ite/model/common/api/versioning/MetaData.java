package com.obbebex.ite.model.common.api.versioning;

import java.util.Date;

/**
 * Read-only creation and modification data. Users are given by name only.
 */
public interface MetaData {
    /**
     * Return a user name who created this instance
     * @return user name
     */
    String getCreationUser();

    /**
     * Return a user namwho make the last modification
     * @return user name
     */
    String getModificationUser();
    /**
     * Return the creation date of the instance
     * @return creation date
     */
    Date getCreationDate();

    /**
     * Return the date of the last modification of the instance
     * @return modification date
     */
    Date getModificationDate();
}
