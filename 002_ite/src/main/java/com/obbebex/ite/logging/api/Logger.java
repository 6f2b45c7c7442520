package com.obbebex.ite.logging.api;

/**
 * Logging interface which supports a level based 
 * logging.
 * 
 */
public interface Logger {


	/**
	 * Logs the defined message with the defined log level.
	 * 
	 * @param logLevel The log level {@link LogLevel} to be used to log the message.
	 * @param message The message to be logged.
	 */
	void log(LogLevel logLevel, String message);
	
	/**
	 * Logs the defined message with the defined log level including the throwable.
	 * 
	 * @param logLevel The log level {@link LogLevel} to be used to log the message.
	 * @param message The message to be logged.
	 * @param cause The included throwable to log.
	 */
	void log(LogLevel logLevel, String message, Throwable cause);
	
	/**
	 * Level-specific shortcuts for log(LogLevel, String); each pair mirrors the log overloads with
	 * and without a cause.
	 */
	void error(String message);

	void error(String message, Throwable cause);

	/**
	 * Logs the defined message.
	 * 
	 * @param message The message to be logged.
	 */
	void warn(String message);
	
	/**
	 * Logs the defined message including the throwable.
	 * 
	 * @param message The message to be logged.
	 * @param cause The included throwable to log.
	 */
	void warn(String message, Throwable cause);
	
	void info(String message);
	
	void info(String message, Throwable cause);

	void debug(String message);

	void debug(String message, Throwable cause);
	
	void trace(String message);
	
	
	void trace(String message, Throwable cause);


	/**
	 * Returns a boolean of the log level is enabled.
	 * 
	 * @param logLevel The log level to check.
	 * 
	 * @return True if this level is enabled, false otherwise.
	 */
	boolean isLogLevelEnabled(LogLevel logLevel);

	
	/**
	 * Per-level forms of isLogLevelEnabled. Checking them first lets callers avoid building
	 * message strings for disabled levels.
	 */
	boolean isTraceEnabled();

	boolean isDebugEnabled();
	
	boolean isInfoEnabled();
	
	boolean isWarnEnabled();

	boolean isErrorEnabled();

}
