/*
 * Keeps one shared SLF4J logger, set and read through static methods.
 */
package com.obbebex.ite.util;

import org.slf4j.Logger;

public class LogHelper {

    private static Logger logger = null;

    private LogHelper() {
        super();
    }

	public static Logger getLogger() {		
		// Null until setLogger runs.
		return logger;
	}

	public static void setLogger(Logger l) {
		logger = l;
	}
}
