/*
 * Prints log entries to the console. The message generator turns each entry into text, and ERROR
 * and WARNING entries go to the error stream while every other level goes to the default stream.
 * Batches are handled one entry at a time, in list order. It accepts every level and never asks
 * for source collection, leaving filtering to wrappers.
 */
package com.obbebex.ite.logging.impl;

import com.obbebex.ite.logging.api.LogLevel;

import java.io.PrintStream;
import java.util.List;

public class ConsoleLogWriter implements LogHandler {

    private final PrintStream defaultStream;

    private final PrintStream errorStream;

    private final MessageGenerator messageGenerator;

    /**
     * Uses System.out and System.err as the two streams.
     */
    public ConsoleLogWriter(final MessageGenerator messageGenerator) {
        this(messageGenerator, System.out, System.err);
    }

    public ConsoleLogWriter(final MessageGenerator messageGenerator,
                            final PrintStream defaultStream, final PrintStream errorStream) {
        super();

        if (messageGenerator == null) {
            throw new IllegalArgumentException("The 'messageGenerator' argument is null.");
        }

        if (defaultStream == null) {
            throw new IllegalArgumentException("The 'defaultStream' argument is null.");
        }

        if (errorStream == null) {
            throw new IllegalArgumentException("The 'errorStream' argument is null.");
        }

        this.messageGenerator = messageGenerator;
        this.defaultStream = defaultStream;
        this.errorStream = errorStream;
    }

    /**
     * @return the defaultStream
     */
    public PrintStream getDefaultStream() {
        return defaultStream;
    }

    /**
     * @return the errorStream
     */
    public PrintStream getErrorStream() {
        return errorStream;
    }

    /**
     * @return the messageGenerator
     */
    public MessageGenerator getMessageGenerator() {
        return messageGenerator;
    }

    @Override
    public void handle(final LogEntry logEntry) {

        if (logEntry == null) {
            return;
        }

        String generatedMessage = messageGenerator.generateMessage(logEntry);

        // print adds no line break, so line endings must come from the generated text;
        // ConsoleMessageGenerator ends each message with a newline.
        if ((logEntry.getLevel() == LogLevel.ERROR) || (logEntry.getLevel() == LogLevel.WARNING)) {
            errorStream.print(generatedMessage);
        } else {
            defaultStream.print(generatedMessage);
        }

    }

    @Override
    public void handle(final List<LogEntry> logEntryList) {

        if (logEntryList == null) {
            return;
        }

        for (LogEntry logEntry : logEntryList) {
            // Null entries are skipped by the single-entry handle.
            handle(logEntry);
        }

    }

    @Override
    public boolean isLogLevelEnabled(final LogLevel logLevel) {
        // Always true, because level filtering is left to a surrounding filter.
        return true;
    }

    @Override
    public boolean isCollectSourceEnabled() {
        return false;
    }

}
