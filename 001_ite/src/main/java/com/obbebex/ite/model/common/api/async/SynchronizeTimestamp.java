package com.obbebex.ite.model.common.api.async;

import java.util.Date;

/**
 * A timestamp used for synchronize two elements.
 *
 */
public interface SynchronizeTimestamp {

    /**
     * @return The server timestamp except of the client timestamp.
     */
    long getServerTimestamp();

    /**
     * @return The date if the server timestamp except of the client time stamp.
     */
    Date getServerDate();

}
