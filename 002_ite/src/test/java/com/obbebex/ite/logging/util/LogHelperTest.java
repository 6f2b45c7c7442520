/*
 * Sets the logging system properties, sends System.out and System.err to buffers, and resets the
 * logger so LogHelper's logger follows the properties. It logs directly from the test and through
 * FilteredSource, then checks the file lines, the console lines and the rotation over two small
 * files. The finally block switches file output off and restores the streams, whatever fails.
 */
package com.obbebex.ite.logging.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.obbebex.ite.logging.api.LogConfigurator;
import com.obbebex.ite.logging.api.Logger;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.NoSuchFileException;
import java.nio.file.Path;
import java.util.Set;
import java.util.TreeSet;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The logger of LogHelper writes console lines and rotating log files as the
 * com.obbebex.ite.logging.* system properties say.
 */
class LogHelperTest {

	/**
	 * The file source filter lets through only what is logged from here.
	 */
	static final class FilteredSource {
		/**
		 * The logger call here makes FilteredSource the caller frame that the file lines name as
		 * their source.
		 */
		static void info(Logger logger, String message) {
			logger.info(message);
		}

		static void warn(Logger logger, String message) {
			logger.warn(message);
		}
	}

	/**
	 * Each run gets a fresh folder, so listFolder sees only the log files written here.
	 */
	@TempDir
	Path folder;

	@Test
	void writesConsoleAndRotatingFilesAsConfigured() throws Exception {
		PrintStream oldOut = System.out;
		PrintStream oldErr = System.err;
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ByteArrayOutputStream err = new ByteArrayOutputStream();
		// Console output is not queued, so it is in the buffer as soon as the call returns; file
		// output is queued and has to be awaited.
		System.setProperty(LogConfigurator.LOGGING_CONSOLE_LEVEL, "INFO");
		System.setProperty(LogConfigurator.LOGGING_CONSOLE_QUEUE, "false");
		System.setProperty(LogConfigurator.LOGGING_FILE_LEVEL, "DEBUG");
		System.setProperty(LogConfigurator.LOGGING_FILE_QUEUE, "true");
		System.setProperty(LogConfigurator.LOGGING_FILE_FOLDER, folder.toString());
		System.setProperty(LogConfigurator.LOGGING_FILE_PREFIX, "test");
		System.setProperty(LogConfigurator.LOGGING_FILE_EXTENSION, "log");
		// Files are limited to 400 bytes, with at most two of them.
		System.setProperty(LogConfigurator.LOGGING_FILE_FILESIZE, "400");
		System.setProperty(LogConfigurator.LOGGING_FILE_FILECOUNT, "2");
		// With the source filter set to FilteredSource, calls made directly from the test method
		// stay out of the file.
		System.setProperty(LogConfigurator.LOGGING_FILE_SOURCE, "true");
		System.setProperty(LogConfigurator.LOGGING_FILE_FILTER, "FilteredSource");
		// The streams flush on every line, so the buffers hold whatever the console logger has
		// written.
		System.setOut(new PrintStream(out, true, StandardCharsets.UTF_8));
		System.setErr(new PrintStream(err, true, StandardCharsets.UTF_8));
		try {
			// The reset must follow the property changes so that the logger reads them.
			LogConfigurator.resetLoggerToSystemProperties();
			Logger logger = LogHelper.getLogger();

			// debug-direct passes the file level but not the source filter; trace-direct is below
			// both levels.
			logger.debug("debug-direct");
			logger.trace("trace-direct");
			FilteredSource.info(logger, "info-filtered");
			FilteredSource.warn(logger, "warn-filtered");

			Path first = folder.resolve("test_0.log");
			// The test waits for the last message logged, so the earlier lines should be in the
			// file too.
			String file = awaitFileContaining(first, "warn-filtered");
			// A file line has the level in angle brackets, the thread name in square brackets and
			// the message, followed by the source frame in parentheses, which starts with the
			// class and method name.
			assertTrue(file.contains("<INFO>    [" + Thread.currentThread().getName() + "]  info-filtered ("
					+ FilteredSource.class.getName() + ".info("), file);
			assertFalse(file.contains("debug-direct"), "source filter");
			assertFalse(file.contains("trace-direct"), "file level");

			String console = out.toString(StandardCharsets.UTF_8);
			// A console line ends right after the message, with no source.
			assertTrue(console.contains("<INFO>    [" + Thread.currentThread().getName() + "]  info-filtered\n"), console);
			assertFalse(console.contains("debug-direct"), "console level");
			// Warnings go to System.err, not System.out.
			assertFalse(console.contains("warn-filtered"), "warnings go to the error stream");
			assertTrue(err.toString(StandardCharsets.UTF_8).contains("<WARNING> ["), err.toString(StandardCharsets.UTF_8));

			// 20 lines of about 100 bytes rotate through the two files of 400 bytes.
			for (int i = 0; i < 20; i++) {
				FilteredSource.info(logger, "line " + i);
			}
			Path second = folder.resolve("test_1.log");
			// The newest line ends up in test_1.log, which stays small because of the size limit.
			assertTrue(awaitFileContaining(second, "line 19").length() < 1000);
			assertFalse(Files.readString(first).contains("info-filtered"), "oldest lines are dropped");
			// The file count stays at two during rotation.
			assertEquals(new TreeSet<>(Set.of("test_0.log", "test_1.log")), listFolder());
		} finally {
			// Switching the file level to NONE and resetting leaves no file output aimed at the
			// temporary folder; the other properties stay set.
			System.setProperty(LogConfigurator.LOGGING_FILE_LEVEL, "NONE");
			LogConfigurator.resetLoggerToSystemProperties();
			System.setOut(oldOut);
			System.setErr(oldErr);
		}
	}

	/**
	 * Names are collected in sorted order, and the directory stream is closed by the try block.
	 */
	private Set<String> listFolder() throws IOException {
		try (Stream<Path> files = Files.list(folder)) {
			return files.map(p -> p.getFileName().toString()).collect(Collectors.toCollection(TreeSet::new));
		}
	}

	/**
	 * The file output is queued, so it shows up a little later. A rotation deletes a file and
	 * renames the next one to it, so a file missing at the read is not written yet.
	 */
	private static String awaitFileContaining(Path file, String text) throws Exception {
		// The test polls every 50 milliseconds for at most 10 seconds.
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			// A file that is missing during a read counts as empty on that pass.
			String content = "";
			try {
				content = Files.readString(file);
			} catch (NoSuchFileException e) {
				// read again
			}
			// On timeout, the assertion fails and shows the file's content; on success, the
			// content is returned.
			if (content.contains(text) || System.currentTimeMillis() > end) {
				assertTrue(content.contains(text), file + " lacks " + text + ": " + content);
				return content;
			}
			Thread.sleep(50);
		}
	}
}
