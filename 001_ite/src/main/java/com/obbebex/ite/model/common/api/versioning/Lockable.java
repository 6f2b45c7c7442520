package com.obbebex.ite.model.common.api.versioning;

import com.obbebex.ite.model.common.api.exception.MissingRightException;
import com.obbebex.ite.model.user.api.User;

/**
 * Only for server. For client use {@link VersioningState}.
 *
 */
public interface Lockable {

    /**
     * Try to lock the current element. The user must have minimal 'MANAGER' role.
     * The lock will be set to as many elements as possible, but woth the same history.
     *
     * There is a check exists, if any element with this history is locked, no new lock can be set.
     *
     * @param reason Optional parameter.
     * @throws MissingRightException
     */
    void lock(String reason) throws MissingRightException;

    /**
     * Solve lock for all versions. The user must be the same as locked the element.
     *
     * @throws MissingRightException
     */
    void unlock() throws MissingRightException;

    /**
     * This state can be checked without server call.
     *
     * @return true if the element is locked
     */
    boolean isLocked();

    /**
     *
     * This value is only available if the element is locked.
     *
     * @return the reason or null if it is not available.
     */
    String getLockReason();

    /**
     * Return the user name who locked this element.
     * @return user name or null if this element is not locked.
     */
    String getUserNameWhoLocked();

    /**
     * Return the user who locked this element.
     * @return user or null if this element is not locked.
     */
    User getUserWhoLocked();

    /**
     * Destroy local lock and write this information to the database.
     * If the lock is still active the user must have MANAGER role.
     *
     * @throws MissingRightException
     */
    void breakLock() throws MissingRightException;

}
