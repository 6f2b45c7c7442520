/*
 * Fans each log call out to several handlers: every entry or batch is passed, in array order, to
 * each sub-handler. A level counts as enabled, and source collection is requested, as soon as any
 * sub-handler says so. The static wrapLogHandler builds a dispatcher only when there is more than
 * one handler.
 */
package com.obbebex.ite.logging.impl;

import com.obbebex.ite.logging.api.LogLevel;

import java.util.List;

public class LogDispatcher implements LogHandler {

    /**
     * Never null or empty and holds no null element, as the constructor checks.
     */
    private final LogHandler[] subHandlerArray;

    /**
     * Handles a List of 'LogHandler'. If only one handler is defined this one is used directly as return value.
     * 
     * @param subHandlerList
     *            list of handlers, cannot be <code>null</code>.
     * @return the handler.
     * @throws IllegalArgumentException
     *             if no handler was added.
     * 
     */
    public static LogHandler wrapLogHandler(final List<? extends LogHandler> subHandlerList) {

        if ((subHandlerList == null) || subHandlerList.isEmpty()) {
            throw new IllegalArgumentException("At least one sub handler must be defined");
        }

        // A single handler needs no fan-out, so it is returned unwrapped.
        if (subHandlerList.size() == 1) {
            return subHandlerList.get(0);
        } else {

            // Copies the list into an array; a null element in it then makes the constructor
            // throw.
            final LogHandler[] array = new LogHandler[subHandlerList.size()];

            for (int i = 0; i < subHandlerList.size(); i++) {

                LogHandler logHandler = subHandlerList.get(i);

                array[i] = logHandler;

            }

            return new LogDispatcher(array);
        }

    }

    public LogDispatcher(final LogHandler... subHandlerArray) {
        super();

        if ((subHandlerArray == null) || (subHandlerArray.length == 0)) {
            throw new IllegalArgumentException("At least one sub handler must be defined");
        }

        for (LogHandler logHandler : subHandlerArray) {
            if (logHandler == null) {
                throw new IllegalArgumentException("no 'LogHandler' can be null");
            }
        }

        // The caller's array is stored without copying.
        this.subHandlerArray = subHandlerArray;

    }

    @Override
    public void handle(final List<LogEntry> logEntryList) {

        if (logEntryList == null) {
            return;
        }

        // Each sub-handler gets the same list; if one throws, the ones after it are not called.
        for (LogHandler subHandler : subHandlerArray) {
            subHandler.handle(logEntryList);
        }

    }

    @Override
    public void handle(final LogEntry logEntry) {

        if (logEntry == null) {
            return;
        }

        for (final LogHandler subHandler : subHandlerArray) {
            subHandler.handle(logEntry);
        }

    }

    @Override
    public boolean isLogLevelEnabled(final LogLevel logLevel) {

        if (logLevel == null) {
            throw new IllegalArgumentException("LogLevel is null.");
        }

        // NONE is rejected as a query, matching LogLevelFilter, which refuses NONE as its
        // threshold.
        if (logLevel == LogLevel.NONE) {
            throw new IllegalArgumentException("LogLevel is NONE.");
        }

        // Stops at the first sub-handler that enables the level; the result is false only when all
        // of them refuse it.
        for (final LogHandler subHandler : subHandlerArray) {

            boolean enabled = subHandler.isLogLevelEnabled(logLevel);

            if (enabled) {
                return true;
            }
        }

        return false;
    }

    @Override
    public boolean isCollectSourceEnabled() {
        for (final LogHandler subHandler : subHandlerArray) {
            final boolean enabled = subHandler.isCollectSourceEnabled();
            if (enabled) {
                return true;
            }
        }
        return false;
    }

}
