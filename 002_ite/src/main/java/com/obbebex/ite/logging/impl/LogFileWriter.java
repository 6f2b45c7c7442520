/*
 * Writes log entries through a file message writer: the generator turns each entry into text, and
 * the writer is closed after every call, single entry or batch. IOExceptions are printed to
 * standard error and not thrown to the caller. It accepts every level and never asks for source
 * collection.
 */
package com.obbebex.ite.logging.impl;

import com.obbebex.ite.logging.api.LogLevel;

import java.io.IOException;
import java.util.List;

public class LogFileWriter implements LogHandler {

    private final FileMessageWriter fileProvider;

    private final MessageGenerator messageGenerator;

    public LogFileWriter(final FileMessageWriter fileProvider,
                         final MessageGenerator messageGenerator) {
        super();

        if (fileProvider == null) {
            throw new IllegalArgumentException("'fileProvider' can not be null");
        }

        if (messageGenerator == null) {
            throw new IllegalArgumentException("'messageGenerator' can not be null");
        }

        this.fileProvider = fileProvider;

        this.messageGenerator = messageGenerator;

    }

    @Override
    public void handle(final List<LogEntry> logEntryList) {

        if (logEntryList == null) {
            return;
        }

        try {
            // An IOException on one entry abandons the rest of the batch; null entries are
            // skipped.
            for (LogEntry logEntry : logEntryList) {

                if (logEntry != null) {
                    fileProvider.write(messageGenerator.generateMessage(logEntry));
                }
            }

        } catch (IOException e) {
            handleException(e);
        } finally {
            try {
                // Closing after each call relies on the writer reopening its file on the next
                // write.
                fileProvider.close();
            } catch (IOException e) {
                handleException(e);
            }
        }

    }

    private void handleException(final IOException e) {
        e.printStackTrace();
    }

    @Override
    public void handle(final LogEntry logEntry) {

        if (logEntry == null) {
            return;
        }

        try {

            fileProvider.write(messageGenerator.generateMessage(logEntry));

        } catch (IOException e) {
            handleException(e);
        } finally {
            try {
                fileProvider.close();
            } catch (IOException e) {
                handleException(e);
            }
        }

    }

    @Override
    public boolean isLogLevelEnabled(final LogLevel logLevel) {
        // Level filtering happens in an outer LogLevelFilter.
        return true;
    }

    @Override
    public boolean isCollectSourceEnabled() {
        return false;
    }

}
