/*
 * Implements the logging API by turning each enabled call into a LogEntry for a LogHandler,
 * stamped with the calling thread and the time from a Clock. Every level shortcut and the
 * two-argument log go through log(level, message, cause), so the level check, the optional source
 * stack and the timestamp are all decided there. The handler and clock are fixed at construction.
 * Each call asks the handler twice: first whether the level is enabled, then whether to collect
 * the source.
 */
package com.obbebex.ite.logging.impl;

import com.obbebex.ite.logging.api.LogLevel;
import com.obbebex.ite.logging.api.Logger;

import java.util.Arrays;

/**
 * Builds a {@link LogEntry} for every enabled call and hands it to the handler. Entries below the
 * handler's levels are not built at all; the source stack is collected only when the handler asks
 * for it.
 */
public class LoggerImpl implements Logger {

    /**
     * Receives every built entry and also decides which levels pass and whether a source stack is
     * collected.
     */
    private final LogHandler handler;

    /**
     * Read once per built entry, after the source stack is taken.
     */
    private final Clock clock;

    /**
     * Both arguments are rejected when null, so no later call needs to check them.
     */
    public LoggerImpl(final LogHandler handler, final Clock clock) {
        super();

        if (handler == null) {
            throw new IllegalArgumentException("'handler' can not be null");
        }

        if (clock == null) {
            throw new IllegalArgumentException("'clock' can not be null");
        }

        this.handler = handler;
        this.clock = clock;
    }

    @Override
    public void log(final LogLevel logLevel, final String message) {
        // A message without a cause is passed on with a null cause.
        log(logLevel, message, null);
    }

    @Override
    public void log(final LogLevel logLevel, final String message, final Throwable cause) {

        // Disabled calls stop here before any work; a null level or NONE always stops here.
        if (!isLogLevelEnabled(logLevel)) {
            return;
        }

        StackTraceElement[] source = null;

        // When the handler does not ask for the source, the entry carries a null source.
        if (handler.isCollectSourceEnabled()) {
            source = collectSource();
        }

        // The thread recorded is the one that logged, not the one the handler may later write on.
        handler.handle(new LogEntry(logLevel, message, cause, Thread.currentThread(), source,
                        clock.currentTimeMillis()));
    }

    /**
     * The current stack without the frames of this class, so it starts at the caller.
     */
    private static StackTraceElement[] collectSource() {

        // The top frames of a fresh Throwable are collectSource, log and any shortcut that called
        // log, all of this class.
        final StackTraceElement[] stack = new Throwable().getStackTrace();

        int first = 0;

        // For example, the frames [collectSource, log, info, Caller.run, ...] give first = 3, so
        // the result begins at Caller.run; if every frame belongs to this class, the result is
        // empty.
        while ((first < stack.length)
                        && LoggerImpl.class.getName().equals(stack[first].getClassName())) {
            first++;
        }

        return Arrays.copyOfRange(stack, first, stack.length);
    }

    @Override
    public void error(final String message) {
        log(LogLevel.ERROR, message, null);
    }

    @Override
    public void error(final String message, final Throwable cause) {
        log(LogLevel.ERROR, message, cause);
    }

    @Override
    public void warn(final String message) {
        // warn maps to LogLevel.WARNING.
        log(LogLevel.WARNING, message, null);
    }

    @Override
    public void warn(final String message, final Throwable cause) {
        log(LogLevel.WARNING, message, cause);
    }

    @Override
    public void info(final String message) {
        log(LogLevel.INFO, message, null);
    }

    @Override
    public void info(final String message, final Throwable cause) {
        log(LogLevel.INFO, message, cause);
    }

    @Override
    public void debug(final String message) {
        log(LogLevel.DEBUG, message, null);
    }

    @Override
    public void debug(final String message, final Throwable cause) {
        log(LogLevel.DEBUG, message, cause);
    }

    @Override
    public void trace(final String message) {
        log(LogLevel.TRACE, message, null);
    }

    @Override
    public void trace(final String message, final Throwable cause) {
        log(LogLevel.TRACE, message, cause);
    }

    /**
     * NONE and null are never enabled; the handlers refuse to be asked about them.
     */
    @Override
    public boolean isLogLevelEnabled(final LogLevel logLevel) {

        if ((logLevel == null) || (logLevel == LogLevel.NONE)) {
            return false;
        }

        // For any other level, the handler's answer decides.
        return handler.isLogLevelEnabled(logLevel);
    }

    @Override
    public boolean isTraceEnabled() {
        // The isXEnabled methods share this check, so they always agree with what log would do for
        // the same level.
        return isLogLevelEnabled(LogLevel.TRACE);
    }

    @Override
    public boolean isDebugEnabled() {
        return isLogLevelEnabled(LogLevel.DEBUG);
    }

    @Override
    public boolean isInfoEnabled() {
        return isLogLevelEnabled(LogLevel.INFO);
    }

    @Override
    public boolean isWarnEnabled() {
        return isLogLevelEnabled(LogLevel.WARNING);
    }

    @Override
    public boolean isErrorEnabled() {
        return isLogLevelEnabled(LogLevel.ERROR);
    }

}
