package com.obbebex.ite.logging.impl;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;
import java.text.DateFormat;
import java.text.SimpleDateFormat;

/**
 * An Writer implementation, which writes the log messages to an file.
 */
public class SimpleFileMessageWriter implements FileMessageWriter {
    private final static String NEW_LINE = System.getProperty("line.separator");
    /**
     * Hyphens instead of colons keep the time stamp usable in file names on Windows.
     */
    private final static DateFormat DATE_FORMAT = new SimpleDateFormat("yyyy-MM-dd'T'HH-mm-ss");

    private final long maxFileSize;
    private final File logFile;
    private final Clock clock;

    private Writer fileStream;

    /**
     * Creates a new instance, to log to the supplied file.
     * When the file exceeds the given size, it gets closed and renamed,
     * but it will not delete old versions.
     *
     * @param logFile     log file
     * @param maxFileSize maximum size of the file
     * @param clock       a clock instance
     */
    public SimpleFileMessageWriter(final File logFile, final long maxFileSize, final Clock clock) {
        if (logFile == null) {
            throw new IllegalArgumentException("Argument 'logFile' is null.");
        }
        if (maxFileSize <= 0) {
            throw new IllegalArgumentException("File size needs to be a positive number.");
        }
        if (clock == null) {
            throw new IllegalArgumentException("Argument 'clock' is null.");
        }
        // Made absolute so that getParentFile() in getRenameFile is not null for a bare file name.
        this.logFile = logFile.getAbsoluteFile();
        this.maxFileSize = maxFileSize;
        this.clock = clock;
        fileStream = null;
    }

    @Override
    public synchronized void close() throws IOException {
        if (fileStream != null) {
            fileStream.close();
            fileStream = null;
        }
    }

    @Override
    public synchronized void write(final String message) throws IOException {
        Writer writer = getFileStream();
        for (String line : message.split("\n")) {
            line = line.replace("\r", ""); //remove carriage return..
            writer.append(line);
            writer.append(NEW_LINE);
        }
        writer.write(NEW_LINE); //add another new line at the end.
        writer.flush();
    }

    private Writer getFileStream() throws IOException {
        // Checked on every write with a strict greater-than, so the file can exceed maxFileSize by
        // one message before it is renamed.
        checkFileSize(); //always check for file rename..
        if (fileStream == null) {
            fileStream = new FileWriter(logFile, true);
        }
        return fileStream;
    }

    private void checkFileSize() throws IOException {
        if (logFile.length() > maxFileSize) {
            // The open stream is closed before the rename. The next getFileStream call reopens a
            // new logFile in append mode.
            close();
            final File renameFile = getRenameFile();
            if (!logFile.renameTo(renameFile)) {
                // On failure the log file stays in place and the stream stays closed. The next
                // write tries the rename again.
                throw new IOException("Rename failed from file to file: " + logFile + " => " + renameFile);
            }
        }
    }

    private File getRenameFile() {
        // Produces names like app.log_yyyy-MM-ddTHH-mm-ss, so two renames within one second
        // collide.
        final String dateTime;
        synchronized (DATE_FORMAT) {
            dateTime = DATE_FORMAT.format(clock.currentTimeMillis());
        }
        final String fileName = logFile.getName() + "_" + dateTime;
        final File file = new File(logFile.getParentFile(), fileName);
        if (file.isFile()) {
            return getBackupFile(file);
        }
        return file;
    }

    /**
     * Each counter is appended to the base name and not chained: STAMP-1, then STAMP-2, and never
     * STAMP-1-2.
     */
    private File getBackupFile(final File file) {
        int backupCounter = 0;
        File backupFile = file;
        while (backupFile.isFile()) {
            backupFile = new File(file.getAbsolutePath() + "-" + ++backupCounter);
        }

        return backupFile;
    }

    public File getLogFile() {
        return logFile;
    }

    public long getMaxFileSize() {
        return maxFileSize;
    }
}
