package com.obbebex.ite.logging.api;

/**
 * Logging levels.
 * 
 */
public enum LogLevel {
	/** Represents the no logging mode. */
	NONE,
	/** Represents the error logging mode. */
	ERROR,
	/** Represents the warning logging mode. */
	WARNING,
	/** Represents the info logging mode. */
	INFO,
	/** Represents the debug logging mode. */
	DEBUG,
	/** Represents the trace logging mode. */
	TRACE
}
