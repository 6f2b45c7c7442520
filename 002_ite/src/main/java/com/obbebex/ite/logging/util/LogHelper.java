/*
 * Lazily builds one shared Logger from LogFactory and returns it on every call; double-checked
 * locking lets later calls read the volatile field without taking a lock.
 */
package com.obbebex.ite.logging.util;

import com.obbebex.ite.logging.api.Logger;
import com.obbebex.ite.logging.impl.LogFactory;

public final class LogHelper {

    private static volatile Logger logger;


    public static Logger getLogger() {
        if (logger != null) {
            return logger;
        }
        return getOrCreateLogger();
    }

    /**
     * Rechecks under the class lock so that concurrent first callers create only one logger.
     */
    private synchronized static Logger getOrCreateLogger(){
        if (logger != null) {
            return logger;
        }
        logger = LogFactory.createLogger();
        return logger;
    }



    private LogHelper(){
    }

}
