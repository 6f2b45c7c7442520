package com.obbebex.ite.logging.impl;

import com.obbebex.ite.logging.api.LogLevel;

import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

/**
 * This filter handler decides whether or not a LogEntry might be handled or not basing on the
 * filter string provided in the constructor.
 */
public class LogSourceFilter implements LogHandler {

    /**
     * Splits filter string to set of strings.
     * 
     * @param filter
     * @return set of strings or <code>null</code>.
     */
    public static Set<String> splitFilterString(final String filter) {

        if (filter == null) {
            return null;
        }

        final String filterStr = filter.trim();

        if (filterStr.isEmpty()) {
            return null;
        }

        final Set<String> result = new HashSet<String>();

        // " a; ;b " gives {"a", "b"}; null, blank or separator-only input gives null, which means
        // no filtering.
        String[] array = filterStr.split(";");

        for (String element : array) {

            element = element.trim();

            if (element.isEmpty()) {
                continue;
            }

            result.add(element);
        }

        if (result.isEmpty()) {
            return null;
        }

        return result;
    }

    private final boolean collectSourceEnabled;

    private final LogHandler subHandler;

    private final Set<String> filterStrings;

    /**
     * @param filterString
     *            String used to filter messages, may be <code>null</code>. Use ';' to split filter into
     *            multiple words.
     */

    public LogSourceFilter(final LogHandler subHandler, final boolean collectSourceEnabled,
                           final String filterString) {
        this(subHandler, collectSourceEnabled, splitFilterString(filterString));
    }

    /**
     * @param subHandler
     * @param filterStrings
     */
    public LogSourceFilter(final LogHandler subHandler, final boolean collectSourceEnabled,
                           final Set<String> filterStrings) {
        super();

        if (subHandler == null) {
            throw new IllegalArgumentException("Sub LogHandler is null.");
        }

        // Null is the only form of "no filter"; an empty set or one containing null is refused.
        if ((filterStrings != null) && filterStrings.contains(null)) {
            throw new IllegalArgumentException("Set of filter strings contains null.");
        }

        if ((filterStrings != null) && filterStrings.isEmpty()) {
            throw new IllegalArgumentException("Set of filter strings is empty.");
        }

        // Reported as given, not taken from the sub-handler.
        this.collectSourceEnabled = collectSourceEnabled;
        this.subHandler = subHandler;
        this.filterStrings = filterStrings;
    }

    @Override
    public void handle(final LogEntry logEntry) {

        if (matches(logEntry)) {
            subHandler.handle(logEntry);
        }

    }

    @Override
    public void handle(final List<LogEntry> logEntryList) {

        // Unlike LogLevelFilter, nothing is forwarded when the list is empty or no entry matches.
        if ((logEntryList == null) || logEntryList.isEmpty()) {
            return;
        }

        final List<LogEntry> filteredList = new LinkedList<LogEntry>();

        for (LogEntry entry : logEntryList) {

            if (matches(entry)) {
                filteredList.add(entry);
            }
        }

        if (!filteredList.isEmpty()) {
            subHandler.handle(filteredList);
        }

    }

    /**
     * Accepts an entry when the text of any stack element contains any filter string. This is a
     * case-sensitive substring test: "ite.logging" matches
     * "com.obbebex.ite.logging.impl.LogFactory.createLogger(LogFactory.java:12)".
     */
    protected boolean matches(final LogEntry logEntry) {

        // accept all if filter strings are null
        if (filterStrings == null) {
            return true;
        }

        // a null entry is skipped
        if (logEntry == null) {
            return false;
        }

        // if no source is defined, the entry is always accepted
        if (logEntry.getSource() == null) {
            // Entries without source cannot be checked and are let through.
            return true;
        }

        // check every stack-element
        for (StackTraceElement element : logEntry.getSource()) {

            // check every filter string
            for (String filterString : filterStrings) {

                if (element.toString().contains(filterString)) {
                    return true;
                }
            }

        }

        return false;
    }

    @Override
    public boolean isLogLevelEnabled(final LogLevel logLevel) {
        return subHandler.isLogLevelEnabled(logLevel);
    }

    @Override
    public boolean isCollectSourceEnabled() {
        return this.collectSourceEnabled;
    }

}
