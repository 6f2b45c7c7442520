package com.obbebex.ite.model.common.api.async;

import com.obbebex.ite.model.common.api.versioning.Version;

/**
 * A callback for resolve conflicts by client.
 *
 * @see AsyncManager#synchronizeFromCache(ConflictCallback)
 *
 */
public interface ConflictCallback {

    /**
     * @param updatedVersion
     * @return if it was success or not
     */
    boolean handleConflict(Version updatedVersion);

}
