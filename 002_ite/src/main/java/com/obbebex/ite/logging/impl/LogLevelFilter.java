/*
 * Passes on only entries whose level ordinal is at most the threshold's ordinal, for single
 * entries and batches alike, and answers level queries with the same test. Source collection is
 * decided by the sub-handler.
 */
package com.obbebex.ite.logging.impl;

import com.obbebex.ite.logging.api.LogLevel;

import java.util.ArrayList;
import java.util.List;

public class LogLevelFilter implements LogHandler {

    private final LogLevel filter;

    private final LogHandler subHandler;

    /**
     * 
     * Log-Level filter
     * 
     * @param filter
     *            log events whose level ordinal is not greater than this one are sent to sub-handler
     * @param subHandler
     *            handler for accepted log events
     */
    public LogLevelFilter(final LogLevel filter, final LogHandler subHandler) {
        super();

        if (filter == null) {
            throw new IllegalArgumentException("'filter' can not be null");
        }

        // NONE is refused as a threshold.
        if (filter == LogLevel.NONE) {
            throw new IllegalArgumentException("'filter' can not be NONE");
        }

        if (subHandler == null) {
            throw new IllegalArgumentException("'subHandler' can not be null");
        }

        this.filter = filter;
        this.subHandler = subHandler;

    }

    @Override
    public void handle(final LogEntry logEntry) {

        if (logEntry == null) {
            return;
        }

        boolean isAccepted = isLevelAccepted(logEntry.getLevel());

        if (isAccepted) {
            subHandler.handle(logEntry);
        }

    }

    @Override
    public void handle(final List<LogEntry> logEntryList) {

        if (logEntryList == null) {
            return;
        }

        // A new list is built, so the caller's list is left unchanged.
        final List<LogEntry> filteredList = new ArrayList<LogEntry>(logEntryList.size());

        for (LogEntry logEntry : logEntryList) {

            if ((logEntry == null) || !isLevelAccepted(logEntry.getLevel())) {
                continue;
            }

            filteredList.add(logEntry);

        }

        // The filtered list is passed on even when it is empty, and null entries are dropped from
        // it.
        subHandler.handle(filteredList);

    }

    @Override
    public boolean isLogLevelEnabled(final LogLevel logLevel) {

        if (logLevel == null) {
            throw new IllegalArgumentException("LogLevel is null.");
        }

        // Null and NONE are rejected as queries, so only real levels are tested.
        if (logLevel == LogLevel.NONE) {
            throw new IllegalArgumentException("LogLevel is NONE.");
        }

        return isLevelAccepted(logLevel);
    }

    /**
     * level filter for log events
     * 
     * @param logLevel
     * @return 'true' if provided LogLevel is accepted by the filter
     */
    private boolean isLevelAccepted(final LogLevel logLevel) {

        // For example, with a threshold of ordinal 2, levels with ordinals 0, 1 and 2 pass and
        // ordinal 3 is dropped; which levels those are depends on the order of the LogLevel
        // constants.
        if (logLevel.ordinal() <= filter.ordinal()) {
            return true;
        } else {
            return false;
        }

    }

    @Override
    public boolean isCollectSourceEnabled() {
        return subHandler.isCollectSourceEnabled();
    }

}
