/*
 * Holds one process-wide Logger in a static field; getLogger returns null until setLogger is
 * called.
 */
package com.obbebex.ite.application.helper;

import org.slf4j.Logger;

/**
 * Static holder for the application logger.
 *
 */
public class LogHelper {

	private LogHelper() {
		
	}
	
	private static Logger logger;
	
	public static Logger getLogger() {
		return logger;
	}

	public static void setLogger(Logger l) {
		logger = l;
	}
	
}
