package com.obbebex.ite.logging.api;

import java.util.LinkedList;
import java.util.List;

/**
 * Holds the console and file logging settings read from system properties
 * and notifies registered listeners on reset.
 * 
 */
public final class LogConfigurator {

	/**
	 * Represents the log level of file logging.
	 */
	public final static String LOGGING_FILE_LEVEL     = "com.obbebex.ite.logging.file.level";

	/**
	 * Represents the flag to use a queue for a file logging. 
	 */
	public final static String LOGGING_FILE_QUEUE     = "com.obbebex.ite.logging.file.queue";

	/**
	 * Represents the file count in a file loop.
	 */
	public final static String LOGGING_FILE_FILECOUNT = "com.obbebex.ite.logging.file.filecount";

	/**
	 * Represents the file size of each file.
	 */
	public final static String LOGGING_FILE_FILESIZE  = "com.obbebex.ite.logging.file.filesize";
	
	/**
	 * Represents the prefix of the log files.
	 */
	public final static String LOGGING_FILE_PREFIX    = "com.obbebex.ite.logging.file.prefix";
	
	/**
	 * Represents the post fix (file extension) of the files.
	 */
	public final static String LOGGING_FILE_EXTENSION  = "com.obbebex.ite.logging.file.extension";

	
	/**
	 * Represents the folder of the log files. 
	 */
	public final static String LOGGING_FILE_FOLDER    = "com.obbebex.ite.logging.file.folder";

	/**
	 * Represents the workspace token. 
	 */
	public final static String LOGGING_WORKSPACE_TOKEN    = "%WS%";
	
	/**
	 * Represents if source-tracing is enabled for file logging. 
	 */
	public final static String LOGGING_FILE_SOURCE    = "com.obbebex.ite.logging.file.source";

	/**
	 * Represents the filter string for source tracing of file logging.
	 */
	public final static String LOGGING_FILE_FILTER    = "com.obbebex.ite.logging.file.filter";

	/**
	 * Represents the log level of console logging.
	 */
	public final static String LOGGING_CONSOLE_LEVEL  = "com.obbebex.ite.logging.console.level";

	/**
	 * Represents the flag to use a queue for a console logging. 
	 */
	public final static String LOGGING_CONSOLE_QUEUE  = "com.obbebex.ite.logging.console.queue";

	/**
	 * Represents if source-tracing is enabled for console logging. 
	 */
	public final static String LOGGING_CONSOLE_SOURCE = "com.obbebex.ite.logging.console.source";

	/**
	 * Represents the filter string for source tracing of console logging.
	 */
	public final static String LOGGING_CONSOLE_FILTER = "com.obbebex.ite.logging.console.filter";


	/**
	 * Console logging settings.
	 * 
	 */
	public static class ConsoleProperties {

		private LogLevel level;

		private boolean queueEnabled;
		
		private boolean sourceEnabled;

		private String sourceFilter;
		
		/**
		 * Creates a new instance of this class.
		 */
		public ConsoleProperties(
			final LogLevel level, 
			final boolean queueEnabled,
			final boolean sourceEnabled,
			final String sourceFilter 
		) {
			super();
			
			if (level == null) {
				throw new IllegalArgumentException("LogLevel is null.");
			}
			this.level = level;
			
			this.queueEnabled = queueEnabled;
			this.sourceEnabled = sourceEnabled;
			this.sourceFilter = sourceFilter;
		}
		
		public LogLevel getLevel() {
			return level;
		}

		/**
		 * @return True unless the level is {@link LogLevel#NONE}.
		 */
		public boolean isEnabled() {
			return getLevel() != LogLevel.NONE;
		}

		public boolean isQueueEnabled() {
			return queueEnabled;
		}

		public void setLevel(LogLevel consoleLevel) {
			this.level = consoleLevel;
		}

		public void setQueueEnabled(boolean queueEnabled) {
			this.queueEnabled = queueEnabled;
		}

		public void setSourceEnabled(boolean sourceEnabled) {
			this.sourceEnabled = sourceEnabled;
		}
		
		public boolean isSourceEnabled() {
			return sourceEnabled;
		}
		
		public void setSourceFilter(String sourceFilter) {
			this.sourceFilter = sourceFilter;
		}
		
		public String getSourceFilter() {
			return sourceFilter;
		}

	}

	
	/**
	 * File logging settings.
	 * 
	 */
	public static class FileProperties extends ConsoleProperties {

		/**
		 * The file extension (e.g. log).
		 */
		private String extension;

		/**
		 * The count of log files.
		 */
		private int fileCount;

		/**
		 * The file size of one log file in bytes.
		 */
		private int fileSize;

		/**
		 * The folder where the log files should be placed.
		 */
		private String folder;

		/**
		 * The prefix of the log file name (e.g. ite)
		 */
		private String prefix;

		/**
		 * Creates a new instance of this class.
		 * Folder, prefix and extension are required unless the level is {@link LogLevel#NONE}.
		 */
		public FileProperties(
			final LogLevel level, 
			final boolean queueEnabled,
			final int fileCount, 
			final int fileSize,
			final String folder, 
			final String prefix, 
			final String extension,
			final boolean sourceEnabled,
			final String sourceFilter 
		) {
			super(level, queueEnabled, sourceEnabled, sourceFilter);
			
			// Folder, prefix and extension may be null only when file logging is off (level NONE).
			if ((level != LogLevel.NONE) && (folder == null)) {
				throw new IllegalArgumentException("Folder is null.");
			}
			if ((level != LogLevel.NONE) && (prefix == null)) {
				throw new IllegalArgumentException("File prefix is null.");
			}
			if ((level != LogLevel.NONE) && (extension == null)) {
				throw new IllegalArgumentException("File extension is null.");
			}

			
			this.fileCount = fileCount;
			this.fileSize = fileSize;
			this.folder = folder;
			this.prefix = prefix;
			this.extension = extension;
		}

		public String getExtension() {
			return extension;
		}

		public int getFileCount() {
			return fileCount;
		}

		public int getFileSize() {
			return fileSize;
		}

		public String getFolder() {
			return folder;
		}

		public String getPrefix() {
			return prefix;
		}

		public void setExtension(String extension) {
			this.extension = extension;
		}

		public void setFileCount(int fileCount) {
			this.fileCount = fileCount;
		}

		public void setFileSize(int fileSize) {
			this.fileSize = fileSize;
		}

		public void setFolder(String folder) {
			this.folder = folder;
		}

		public void setPrefix(String prefix) {
			this.prefix = prefix;
		}




	}


	/**
	 * Both settings objects are read once at class load and afterwards only changed in place, so
	 * references returned by the getters stay current after a reset.
	 */
	private final static ConsoleProperties CONSOLE_PROPERTIES = createConsoleProperties();

	private final static FileProperties FILE_PROPERTIES = createFileProperties();

	/**
	 * Listeners run on {@link #resetLogger()}.
	 */
	private final static List<Runnable> RESET_LISTENER = 
		new LinkedList<Runnable>();
	
	/**
	 * Registers a listener run on reset; null is ignored.
	 */
	public static synchronized void addResetListener(Runnable runnable) {
		// Null is dropped here so that resetLogger can run every entry without a check.
		if (runnable != null) {
			RESET_LISTENER.add(runnable);
		}
	}


	/**
	 * Unset properties give INFO level, queue on and source tracing off.
	 */
	private static ConsoleProperties createConsoleProperties() {
		final LogLevel logLevel = getLogLevel(
			LOGGING_CONSOLE_LEVEL,
			LogLevel.INFO
		);

		final boolean queueEnabled = getBoolean(
			LOGGING_CONSOLE_QUEUE,
			true
		);

		final boolean sourceEnabled = getBoolean(
			LOGGING_CONSOLE_SOURCE,
			false
		);

		final String sourceFilter = getString(
			LOGGING_CONSOLE_FILTER,
			""
		);

		return new ConsoleProperties(
			logLevel, 
			queueEnabled,
			sourceEnabled,
			sourceFilter
		);
	}


	/**
	 * Unset properties give INFO, queue on, source tracing off, prefix "ite" and extension "log".
	 */
	private static FileProperties createFileProperties() {
		final LogLevel logLevel = getLogLevel(
			LOGGING_FILE_LEVEL,
			LogLevel.INFO
		);

		final boolean queueEnabled = getBoolean(
			LOGGING_FILE_QUEUE,
			true
		);

		// Any parsable int is accepted, zero and negatives included; only unparsable text falls
		// back to 5.
		final int fileCount = getInteger(
			LOGGING_FILE_FILECOUNT,
			5
		);

		// The default is 2 * 1048576 = 2097152 bytes per file, with no range check on configured
		// values.
		final int fileSize = getInteger(
			LOGGING_FILE_FILESIZE,
			2 * 1048576
		);

		// The workspace token is kept literally in the folder string; it is not replaced here.
		final String folder = getString(
			LOGGING_FILE_FOLDER,
			LOGGING_WORKSPACE_TOKEN + "/logs"
		);

		final String prefix = getString(
			LOGGING_FILE_PREFIX,
			"ite"
		);

		final String extension = getString(
			LOGGING_FILE_EXTENSION,
			"log"
		);

		final boolean sourceEnabled = getBoolean(
			LOGGING_FILE_SOURCE,
			false
		);

		final String sourceFilter = getString(
			LOGGING_FILE_FILTER,
			""
		);

		return new FileProperties(
			logLevel, 
			queueEnabled,
			fileCount, 
			fileSize, 
			folder, 
			prefix,
			extension,
			sourceEnabled,
			sourceFilter
		);
	}


	/**
	 * Only a case-insensitive "true" gives true. Any other set value, even a typo such as "yes",
	 * gives false rather than the default, so it turns the default-on queue flags off.
	 */
	private static boolean getBoolean(final String propName, final boolean defaultValue) {
		final String propertyValue = System.getProperty(
			propName, 
			Boolean.toString(defaultValue)
		);

		return Boolean.parseBoolean(propertyValue);
	}


	public static ConsoleProperties getConsoleProperties() {
		return CONSOLE_PROPERTIES;
	}

	public static FileProperties getFileProperties() {
		return FILE_PROPERTIES;
	}

	/**
	 * Unparsable values, including ones with surrounding spaces, fall back to the default instead
	 * of failing.
	 */
	private static int getInteger(final String propName, final int defaultValue) {
		final String propertyValue = System.getProperty(
			propName, 
			Integer.toString(defaultValue)
		);

		try {
			final int integer = Integer.parseInt(propertyValue);
			return integer;
		}
		catch (final NumberFormatException e) {
			// no, no exception here. Use default.
		}
		
		return defaultValue;
	}

	/**
	 * Reads a log level from a system property; an unknown name yields the default.
	 */
	public static LogLevel getLogLevel(final String propName, final LogLevel defaultValue) {
		// defaultValue must not be null, because its name() is the fallback. Matching is exact and
		// case sensitive: "debug" yields the default, and only "DEBUG" selects DEBUG.
		final String propertyValue = System.getProperty(
			propName, 
			defaultValue.name()
		);

		try {
			final LogLevel logLevel = LogLevel.valueOf(propertyValue);
			return logLevel;
		}
		catch (final IllegalArgumentException e) {
			// no, no exception here. Use default.
		}
		
		return defaultValue;
	}

	private static String getString(String propName, final String defaultValue) {
		final String propertyValue = System.getProperty(
			propName, 
			defaultValue
		);

		return propertyValue;
	}


	/**
	 * Runs all registered reset listeners.
	 */
	public static synchronized void resetLogger() {
		
		// Listeners run in registration order while the class lock is held. A listener must not
		// register another listener, because the list is iterated directly.
		for (final Runnable runnable : RESET_LISTENER) {
			runnable.run();
		}
	}

	/**
	 * Reloads all settings from the system properties and runs the reset listeners.
	 */
	public static synchronized void resetLoggerToSystemProperties() {
		// Fresh instances are built only to read values. They are copied field by field into the
		// shared objects, so existing holders of those objects see the change.
		final ConsoleProperties systemConsoleProperties = createConsoleProperties();
		final FileProperties systemFileProperties = createFileProperties();
		
		getConsoleProperties().setLevel(systemConsoleProperties.getLevel());
		getConsoleProperties().setQueueEnabled(systemConsoleProperties.isQueueEnabled());
		getConsoleProperties().setSourceEnabled(systemConsoleProperties.isSourceEnabled());
		getConsoleProperties().setSourceFilter(systemConsoleProperties.getSourceFilter());

		getFileProperties().setLevel(systemFileProperties.getLevel());
		getFileProperties().setQueueEnabled(systemFileProperties.isQueueEnabled());
		getFileProperties().setSourceEnabled(systemFileProperties.isSourceEnabled());
		getFileProperties().setSourceFilter(systemFileProperties.getSourceFilter());
		getFileProperties().setFolder(systemFileProperties.getFolder());
		getFileProperties().setFileCount(systemFileProperties.getFileCount());
		getFileProperties().setFileSize(systemFileProperties.getFileSize());
		getFileProperties().setPrefix(systemFileProperties.getPrefix());
		getFileProperties().setExtension(systemFileProperties.getExtension());
		
		// Listeners run only after every field is copied, so they see the complete new settings.
		resetLogger();
	}
	
	/**
 	 * Creates a new instance of this class.
	 */
	private LogConfigurator() {
		super();
	}

}
